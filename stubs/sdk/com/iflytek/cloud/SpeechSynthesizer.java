// A stand-in for the iFlytek MSC speech SDK written for this project: a synthesiser that produces
// no sound but reports its progress through the text over a time set by the text length and the
// "speed" parameter, on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Milliseconds per character at the normal speed (50). */
    private static final long MS_PER_CHAR = 60;
    private static final int STEPS = 10;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final Runnable mStep = this::step;
    private SynthesizerListener mListener;
    private int mLength;
    private int mDone;
    private long mStepMs;
    private boolean mPaused;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) listener.onInit(0);
        return new SpeechSynthesizer();
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    /** Replaces whatever was being spoken; the old listener hears nothing more. */
    public void startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        mListener = listener;
        mLength = text == null ? 0 : text.length();
        mDone = 0;
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(mParams.get("speed"))));
        } catch (NumberFormatException e) {
            // no or bad speed: normal speed
        }
        mStepMs = Math.max(20, mLength * MS_PER_CHAR * 50 / speed / STEPS);
        mMain.post(listener::onSpeakBegin);
        mMain.postDelayed(mStep, mStepMs);
    }

    private void step() {
        mDone++;
        int percent = mDone * 100 / STEPS;
        mListener.onSpeakProgress(percent, 0, mLength * percent / 100);
        if (mDone < STEPS) {
            mMain.postDelayed(mStep, mStepMs);
        } else {
            SynthesizerListener listener = mListener;
            mListener = null;
            listener.onCompleted(null);
        }
    }

    public void pauseSpeaking() {
        if (mListener == null || mPaused) return;
        mPaused = true;
        mMain.removeCallbacks(mStep);
        mMain.post(mListener::onSpeakPaused);
    }

    public void resumeSpeaking() {
        if (mListener == null || !mPaused) return;
        mPaused = false;
        mMain.post(mListener::onSpeakResumed);
        mMain.postDelayed(mStep, mStepMs);
    }

    public void stopSpeaking() {
        mMain.removeCallbacksAndMessages(null);
        mListener = null;
        mPaused = false;
    }

    public void destroy() {
        stopSpeaking();
    }
}
