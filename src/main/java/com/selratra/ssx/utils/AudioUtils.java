/*
 * Wraps one iFlytek SpeechSynthesizer in a process-wide singleton for reading text aloud, and
 * forwards progress and completion to a single listener. init creates the synthesizer once with
 * fixed voice, pitch and volume and a caller-given speed. Later init calls do nothing until
 * destroy clears it. adjustSpeakSpeed either creates the synthesizer or changes only its speed,
 * then speaks. speakText needs the synthesizer to exist, so init or adjustSpeakSpeed must run
 * first, while pause and resume do nothing when it is absent.
 */
package com.selratra.ssx.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class AudioUtils {

    private SpeechSynthesizer mySynthesizer; // 语音合成对象
    /**
     * Only one listener is held; setting another replaces it, and it serves every speakText call.
     */
    private OnSpeakLister mListener;

    /**
     * The init result code is not examined.
     */
    private InitListener myInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    private static AudioUtils audioUtils;

    private AudioUtils() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static AudioUtils getInstance() {
        if (audioUtils == null) {
            synchronized (AudioUtils.class) {
                if (audioUtils == null) {
                    audioUtils = new AudioUtils();
                }
            }
        }
        return audioUtils;
    }

    public void setOnSpeakLister(OnSpeakLister mListener) {
        this.mListener = mListener;
    }

    /**
     * Parameters are applied only when the synthesizer is newly created, so calling init again
     * with a different speed changes nothing. adjustSpeakSpeed is the way to change speed on a
     * live synthesizer.
     */
    public void init(Context context, String speed) {
        if (mySynthesizer == null) {
            mySynthesizer = SpeechSynthesizer.createSynthesizer(context, myInitListener);
            //设置发音人
            mySynthesizer.setParameter("voice_name", "xiaoyan");
            //设置音调
            mySynthesizer.setParameter("pitch", "50");
            //设置音量
            mySynthesizer.setParameter("volume", "50");
            //设置速度
            mySynthesizer.setParameter("speed", speed);
        }
    }

    public void pauseSpeak() {
        if (mySynthesizer != null) {
            mySynthesizer.pauseSpeaking();
        }
    }

    public void resumeSpeak() {
        if (mySynthesizer != null) {
            mySynthesizer.resumeSpeaking();
        }
    }

    public void destroy() {
        if (mySynthesizer != null) {
            mySynthesizer.stopSpeaking();
            mySynthesizer.destroy();
        }
        // Clearing the field lets a later init or adjustSpeakSpeed build a fresh synthesizer.
        mySynthesizer = null;
    }

    /**
     * For example, with a live synthesizer, adjustSpeakSpeed(ctx, "60", text) sets speed to "60"
     * and then speaks text. With none, it creates one at "60" with the fixed voice, pitch and
     * volume.
     */
    public void adjustSpeakSpeed(Context context ,String speed, String text) {
        if (mySynthesizer == null) {
            init(context, speed);
        } else {
            mySynthesizer.setParameter("speed", speed);
        }
        speakText(text);
    }

    public void speakText(String text) {
        mySynthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
                if (mListener != null) {
                    mListener.onProgress(i);
                }
            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                if (mListener != null) {
                    mListener.onCompleted();
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    public interface OnSpeakLister {
        void onCompleted();

        void onProgress(int percent);
    }
}
