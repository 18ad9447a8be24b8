// A stand-in for the iFlytek MSC speech SDK written for this project.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
