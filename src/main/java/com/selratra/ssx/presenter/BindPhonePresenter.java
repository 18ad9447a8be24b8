/*
 * Drives the phone-binding screen: sendValidCode asks the server for a verification code for a
 * number, and loginByMobile then logs in with that number and the code. Both forward success to
 * the view, show data errors as dialogs and call nothing on connection errors. Each listener first
 * checks that getRootView() is not null.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.UserBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.BindPhoneContract;

public class BindPhonePresenter extends BasePresenter<BindPhoneContract.View> implements BindPhoneContract.Presenter {
    public BindPhonePresenter(BindPhoneContract.View rootView) {
        super(rootView);
    }

    /**
     * Logs in with the phone number and verification code. The channel, openId, unionId, nickname
     * and img values are passed through unchanged. Success hands the logged-in UserBean to the
     * view.
     */
    @Override
    public void loginByMobile(String mobileNo, String verifyCode, int channel, String openId, String unionId, String nickname, String img) {
        // The type arguments are written out here: the response is a BasicResponse wrapper, and
        // the listener receives its UserBean payload. The other calls in these presenters leave
        // them to inference.
        HttpMethods.Companion.getInstance().loginByMobile(mobileNo, verifyCode, channel, openId, unionId, nickname, img, new HttpObserver<BasicResponse<UserBean>, UserBean>(getRootView(), new HttpListener<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
                if (getRootView() == null) return;
                getRootView().loginByMobileSuccess(bean);
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }

    @Override
    public void sendValidCode(String mobileNo) {
        // The number is not checked here, so an empty or malformed number still goes to the
        // server. Success carries no data.
        HttpMethods.Companion.getInstance().sendValidCode(mobileNo, new HttpObserver<>(getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (getRootView() == null) return;
                getRootView().sendValidCodeSuccess();
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }
}
