// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: the signed-in account of one platform.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    final Map<String, String> mData = new HashMap<>();

    public String getUserId() {
        return mData.get("userID");
    }

    public String getUserName() {
        return mData.get("nickname");
    }

    public String getUserIcon() {
        return mData.get("icon");
    }

    /** The account as JSON, with the keys userID, nickname, icon and unionid. */
    public String exportData() {
        return new JSONObject(mData).toString();
    }
}
