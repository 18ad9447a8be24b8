// A stand-in for the NiceVideoPlayer SDK written for this project: a plain player view that keeps
// the source, speed and playing state and shows its controller (no video is decoded or drawn).
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_IJK = 111;

    int mPlayerType = TYPE_IJK;
    TxVideoPlayerController mController;
    String mUrl;
    Map<String, String> mHeaders;
    float mSpeed = 1f;
    boolean mPlaying;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    /** Puts the controller over the player, replacing any earlier one. */
    public void setController(TxVideoPlayerController controller) {
        if (mController != null) removeView(mController);
        mController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.showPlaying(mPlaying);
    }

    /** Keeps the source; the player goes back to its idle state. */
    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
        NiceVideoPlayerManager manager = NiceVideoPlayerManager.instance();
        if (manager.mCurrent == this) {
            manager.releaseNiceVideoPlayer();
        } else {
            release();
        }
    }

    /** Plays the source again from its start. */
    public void restart() {
        start();
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /** Marks this player as playing and as the manager's current one (releasing any other). */
    void start() {
        NiceVideoPlayerManager manager = NiceVideoPlayerManager.instance();
        if (manager.mCurrent != this) {
            manager.releaseNiceVideoPlayer();
            manager.mCurrent = this;
        }
        mPlaying = true;
        if (mController != null) mController.showPlaying(true);
    }

    void release() {
        mPlaying = false;
        mSpeed = 1f;
        if (mController != null) mController.showPlaying(false);
    }
}
