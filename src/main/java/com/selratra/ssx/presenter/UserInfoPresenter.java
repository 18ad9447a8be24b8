/*
 * Sends a new avatar URL for a user id and reports the result to the view. Unlike the nickname
 * flow, success passes on the headpic value from the returned UserBean, so the view shows what the
 * server reports rather than the URL that was sent. Data errors open the view's error dialog with
 * the code and message.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.UserBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.UserInfoContract;

public class UserInfoPresenter extends BasePresenter<UserInfoContract.View> implements UserInfoContract.Presenter {

    public UserInfoPresenter(UserInfoContract.View rootView) {
        super(rootView);
    }

    @Override
    public void updateAvatar(int id, String url) {
        HttpMethods.Companion.getInstance().updateAvatar(id, url, new HttpObserver<>(getRootView(), new HttpListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (getRootView() == null)
                    return;

                getRootView().updateAvatarSuccess(userBean.getHeadpic());
            }

            @Override
            public void connectError(Throwable throwable) {

            }

            @Override
            public void dataError(int code, String msg) {
                // If the view detached before the response came back, the error is not shown.
                if (getRootView() == null)
                    return;

                getRootView().showErrorDialog(code, msg);
            }
        }, getCompositeDisposable()));
    }
}
