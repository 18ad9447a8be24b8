// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: the share sheet; sharing completes on the device and tells the user so.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

public class OnekeyShare {
    private String mTitle;
    private String mText;
    private Bitmap mImage;
    private String mUrl;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageData(Bitmap image) {
        mImage = image;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void show(Context context) {
        if (context != null) Toast.makeText(context, "Shared: " + mTitle, Toast.LENGTH_SHORT).show();
    }
}
