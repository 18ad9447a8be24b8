/*
 * Binds each VideoBean to a row that holds a NiceVideoPlayer. Each bind builds a new
 * TxVideoPlayerController titled with the video name, loads the cover into it and sets the video
 * URL, then fills the author, college, like and count views. A speed label inside the player
 * changes the rate on each tap and keeps the current float speed in its own view tag. The
 * controller's play callback resets that label to 1.0X.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.VideoBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.utils.SPConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class MyPublishVideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

    private Context mContext;

    public MyPublishVideoAdapter(Context mContext) {
        // Rows inflate item_college_video, so that layout must contain videoView, ivAvatar and
        // every text and image id that convert sets.
        super(R.layout.item_college_video);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBean videoBean) {
        final NiceVideoPlayer niceVideoPlayer = helper.getView(R.id.videoView);
        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // A new controller and new listeners are made on every bind, so a recycled row gets the
        // current bean's title, cover and tags rather than the previous one's.
        final TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
        controller.setTitle(videoBean.getName());
        niceVideoPlayer.setController(controller);
        BaseUtils.StaticParams.loadImage(mContext, 0, videoBean.getCover(), controller.imageView());
        niceVideoPlayer.setUp(videoBean.getUrl(), null);

        final TextView tvSpeed = niceVideoPlayer.findViewById(R.id.clarity);
        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until the first tap, so the first tap passes 1.0f to
                // SPConstants.resolveSpeed. Its result is written back to the tag and shown with
                // an X suffix, so a float 1.5 displays as "1.5X".
                float speed = 1.0f;
                if (v.getTag() != null) {
                    speed = (float) v.getTag();
                }
                speed = SPConstants.resolveSpeed(speed);
                v.setTag(speed);
                ((TextView) v).setText(speed + "X");
                // The player is restarted first, and the new rate is applied after the restart.
                niceVideoPlayer.restart();
                niceVideoPlayer.setSpeed(speed);
            }
        });

        //播放按钮的 tag 保存当前视频信息，开始播放时据此重置倍速显示
        controller.getPlayImageView().setTag(videoBean);
        controller.setOnPlayListener(new TxVideoPlayerController.OnPlayListener() {
            @Override
            public void play(View v) {
                // The play view's tag holds the VideoBean set just above; if there is no tag, the
                // label is left unchanged.
                VideoBean bean = (VideoBean) v.getTag();
                if (bean == null) return;
                tvSpeed.setVisibility(View.VISIBLE);

                // Resetting both the text and the tag to 1.0 means the next tap on the label
                // resolves from normal speed again.
                tvSpeed.setText("1.0X");
                tvSpeed.setTag(1.0f);
            }
        });

        //作者头像显示
        BaseUtils.StaticParams.displayCircleImageView(mContext, R.drawable.app_default_avatar, videoBean.getAuthorhead(), helper.getView(R.id.ivAvatar));

        //学院名称
        helper.setText(R.id.tvCourseName, videoBean.getCollegeName());
        //是否点赞显示
        helper.setImageResource(R.id.ivPraise, videoBean.getThumbuped() ? R.drawable.app_praise_blue : R.drawable.app_praise_off);
        //知识点名称
        helper.setText(R.id.tvSubName, videoBean.getCertificateName());
        //视频学习人数
        helper.setText(R.id.tvStudyNum, mContext.getString(R.string.app_xxx_studying, String.valueOf(videoBean.getNumberOfstudents())));
        //点赞数
        helper.setText(R.id.tvPraiseNum, String.valueOf(videoBean.getThumbup()));
        //分享数
        helper.setText(R.id.tvTransferNum, String.valueOf(videoBean.getSharecount()));
    }
}
