// A stand-in for the ShareSDK/MobSDK sign-in and share services written for this project: the QQ platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
