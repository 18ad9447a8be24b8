/*
 * Handles sign-in: sending a verification code to a mobile number, logging in with that number and
 * code, and logging in through a third-party account. Both login paths end in the view's
 * loginByMobileSuccess with a UserBean, so the view has a single success route for either. Each
 * request builds an HttpObserver from an anonymous HttpListener, the view and the presenter's
 * composite disposable. Server errors open the view's error dialog, and connection errors have no
 * handler.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.UserBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.LoginContract;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    public LoginPresenter(LoginContract.View rootView) {
        super(rootView);
    }

    @Override
    public void loginByMobile(String mobile, String validcode) {
        // Here the HttpObserver type arguments BasicResponse<UserBean> and UserBean are written
        // out, while the other requests in this file leave them to type inference.
        HttpMethods.Companion.getInstance().loginByMobile(mobile, validcode, new HttpObserver<BasicResponse<UserBean>, UserBean>(getRootView(),
                new HttpListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean bean) {
                        if (getRootView() == null) return;
                        getRootView().loginByMobileSuccess(bean);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    @Override
                    public void connectError(Throwable e) {

                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void sendValidCode(String mobile) {
        HttpMethods.Companion.getInstance().sendValidCode(mobile, new HttpObserver<>(getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        // The view learns only that the code was sent; mobile is not passed back.
                        getRootView().sendValidCodeSuccess();
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void loginByThird(int type, String thirdId, String unionid, String nickname, String headpic) {
        // All five arguments go to loginByThird in the same order they arrive.
        HttpMethods.Companion.getInstance().loginByThird(type, thirdId, unionid, nickname, headpic, new HttpObserver<>(getRootView(),
                new HttpListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean bean) {
                        if (getRootView() == null) return;
                        // If the server's success carries no user, one is built locally from the
                        // call's own arguments, e.g. type 2 with thirdId "abc" gives a UserBean
                        // with type 2 and userid "abc", plus the given unionid, name and headpic.
                        if (bean == null) {
                            bean = new UserBean();
                            bean.setType(type);
                            bean.setUserid(thirdId);
                            bean.setUnionId(unionid);
                            bean.setName(nickname);
                            bean.setHeadpic(headpic);
                        }
                        // The third-party path reuses the mobile login callback, so the view
                        // handles both logins the same way.
                        getRootView().loginByMobileSuccess(bean);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
