// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: the WeChat platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
