// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: a sign-in platform that authorizes a local account for its name (nothing is sent anywhere).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

public class Platform {
    private static final int ACTION_USER_INFO = 8;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private PlatformActionListener mListener;
    private boolean mSsoSetting;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean setting) {
        mSsoSetting = setting;
    }

    /** The platform's client counts as installed. */
    public boolean isClientValid() {
        return true;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.mData.clear();
    }

    /**
     * Signs in (when no account is kept) with this device's local account for the platform and
     * reports the user's data to the listener on the main thread.
     */
    public void showUser(String account) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mDb.getUserId() == null) {
                    String id = "local_" + mName.toLowerCase(Locale.US);
                    mDb.mData.put("userID", id);
                    mDb.mData.put("nickname", mName + " user");
                    mDb.mData.put("icon", "");
                    mDb.mData.put("unionid", id + "_union");
                }
                if (mListener != null) mListener.onComplete(Platform.this, ACTION_USER_INFO, new HashMap<String, Object>(mDb.mData));
            }
        });
    }
}
