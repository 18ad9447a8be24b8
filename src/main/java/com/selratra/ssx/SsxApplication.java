package com.selratra.ssx;

import android.app.Application;

import com.common.lib.manager.ConfigurationManager;
import com.iflytek.cloud.SpeechUtility;
import com.mob.MobSDK;

/**
 * Hands the application context to the common library and starts the sign-in/share and speech
 * SDKs before any screen opens.
 */
public class SsxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigurationManager.Companion.getInstance().setContext(this);
        MobSDK.init(this);
        SpeechUtility.createUtility(this, "appid=ssx");
    }
}
