/*
 * Binds a feed of course videos: each row gets an IJK player with a fresh controller, cover and
 * GIF images, a playback-speed button, and author and count details. Starting playback through the
 * controller records the row's position, resets the speed button to 1.0X and reports the play to
 * the server by video id. getPlayIndex exposes the row started last.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.VideoBean;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.utils.SPConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class CollegeVideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Shown on each row's controller and its ivTopLeft image. setGifUrl does not redraw, so a new
     * value reaches only rows bound after the call.
     */
    private String mGifUrl;
    /**
     * 0 hides the delete icon; any other value shows it.
     */
    private int mType;
    /**
     * Adapter position of the row started most recently. It is 0 until anything plays.
     */
    private int mPlayIndex;

    public CollegeVideoAdapter(Context context, int type) {
        super(R.layout.item_college_video);
        mContext = context;
        mType = type;
    }

    public void setGifUrl(String gifUrl) {
        mGifUrl = gifUrl;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBean item) {
        final NiceVideoPlayer niceVideoPlayer = helper.getView(R.id.videoView);
        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // A new controller on each bind replaces the one from the row's previous item, so the
        // title, cover and listeners belong to the current item.
        TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
        controller.setTitle(item.getName());
        niceVideoPlayer.setController(controller);
        BaseUtils.StaticParams.loadImage(mContext, 0, item.getCover(), controller.imageView());
        niceVideoPlayer.setUp(item.getUrl(), null);
        controller.setGifUrl(mGifUrl);

        BaseUtils.StaticParams.loadImage(mContext, 0, mGifUrl, helper.getView(R.id.ivTopLeft));

        final TextView tvSpeed = niceVideoPlayer.findViewById(R.id.clarity);
        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's tag carries the current speed, and an untagged button counts as
                // 1.0. SPConstants.resolveSpeed gives the next value, which is saved back to the
                // tag and shown with an X suffix.
                float speed = view.getTag() == null ? 1f : (float) view.getTag();
                speed = SPConstants.resolveSpeed(speed);
                view.setTag(speed);
                ((TextView) view).setText(speed + "X");
                // The player is restarted before the new speed is applied.
                niceVideoPlayer.restart();
                niceVideoPlayer.setSpeed(speed);
            }
        });

        controller.setLenght(item.getDuration());
        // The item and its position ride on the play view's tags, because the listener reads them
        // from the clicked view rather than from this bind's variables.
        controller.getPlayImageView().setTag(item);
        controller.getPlayImageView().setTag(R.id.tag, helper.getAdapterPosition());
        controller.setOnPlayListener(new TxVideoPlayerController.OnPlayListener() {
            @Override
            public void play(View view) {
                // The position is recorded even when the item tag turns out to be missing.
                mPlayIndex = (int) view.getTag(R.id.tag);
                VideoBean videoBean = (VideoBean) view.getTag();
                if (null == videoBean) {
                    return;
                }
                // Each play resets the button to 1.0X and its tag to 1f, so the next tap starts
                // from the normal speed.
                tvSpeed.setVisibility(View.VISIBLE);
                tvSpeed.setText("1.0X");
                tvSpeed.setTag(1f);
                // All three callbacks are empty, so the request's result and errors do not change
                // the screen.
                HttpObserver responseListener = new HttpObserver<>(
                        false,
                        null,
                        new HttpListener<Object>() {
                            @Override
                            public void dataError(int code, String msg) {
                            }

                            @Override
                            public void onSuccess(Object data) {
                            }

                            @Override
                            public void connectError(Throwable throwable) {
                            }
                        },
                        null);
                HttpMethods.Companion.getInstance().playVideo(videoBean.getId(), responseListener);
            }
        });
        BaseUtils.StaticParams.displayCircleImageView(mContext, R.drawable.app_default_avatar, item.getAuthorhead(), helper.getView(R.id.ivAvatar));
        helper.setText(R.id.tvCourseName, item.getCollegeName())
                .setImageResource(R.id.ivPraise, item.getThumbuped() ? R.drawable.app_praise_blue : R.drawable.app_praise_off)
                .setText(R.id.tvSubName, item.getCertificateName())
                .setText(R.id.tvStudyNum, mContext.getString(R.string.app_xxx_studying, String.valueOf(item.getNumberOfstudents())))
                .setText(R.id.tvPraiseNum, String.valueOf(item.getThumbup()))
                .setText(R.id.tvTransferNum, String.valueOf(item.getSharecount()))
                .setGone(R.id.ivDelete, mType == 0);
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }
}
