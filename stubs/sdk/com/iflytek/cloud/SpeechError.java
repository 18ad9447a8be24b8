// A stand-in for the iFlytek MSC speech SDK written for this project: an error from the speech service.
package com.iflytek.cloud;

public class SpeechError {
}
