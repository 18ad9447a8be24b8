// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: keeps the context that the Application hands to init.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
