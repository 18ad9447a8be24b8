// A stand-in for the iFlytek MSC speech SDK written for this project: one piece of recognised text, as dictation JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
