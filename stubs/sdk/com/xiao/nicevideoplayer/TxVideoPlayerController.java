// A stand-in for the NiceVideoPlayer SDK written for this project: the player's controller view
// (cover image, title, length, play button and the speed label under the app's id "clarity").
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Only cover, title, length, play button and a hidden speed label are built, unlike the library's
 * controller, which also has a seek bar, a full-screen button and other playback controls.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final ImageView mCover;
    private final ImageView mPlay;
    private final TextView mTitle;
    private final TextView mLength;
    private String mGifUrl;
    private OnPlayListener mOnPlayListener;

    public interface OnPlayListener {
        void play(View playView);
    }

    public TxVideoPlayerController(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = label(context, Gravity.TOP | Gravity.START);
        mLength = label(context, Gravity.BOTTOM | Gravity.START);
        TextView clarity = label(context, Gravity.BOTTOM | Gravity.END);
        clarity.setId(context.getResources().getIdentifier("clarity", "id", context.getPackageName()));
        clarity.setVisibility(GONE);
        mPlay = new ImageView(context);
        mPlay.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlayListener != null) mOnPlayListener.play(v);
                if (getParent() instanceof NiceVideoPlayer) ((NiceVideoPlayer) getParent()).start();
            }
        });
    }

    private TextView label(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The cover image, shown while the player is idle. */
    public ImageView imageView() {
        return mCover;
    }

    /** Shows the length, given in milliseconds, as mm:ss. */
    public void setLenght(long length) {
        long seconds = length / 1000;
        mLength.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void setGifUrl(String gifUrl) {
        mGifUrl = gifUrl;
    }

    public View getPlayImageView() {
        return mPlay;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    /** While playing the cover, play button and length give way to the (blank) picture. */
    void showPlaying(boolean playing) {
        int idle = playing ? GONE : VISIBLE;
        mCover.setVisibility(idle);
        mPlay.setVisibility(idle);
        mLength.setVisibility(idle);
    }
}
