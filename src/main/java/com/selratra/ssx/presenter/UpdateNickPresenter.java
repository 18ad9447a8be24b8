/*
 * Sends a nickname change for a user id through the shared HttpMethods instance and reports the
 * outcome to the bound view. On success the view gets back the nickname that was sent, not a value
 * read from the returned UserBean. On a data error it gets the server code and message for an
 * error dialog.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.UserBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.UpdateNickContract;

public class UpdateNickPresenter extends BasePresenter<UpdateNickContract.View> implements UpdateNickContract.Presenter {

    public UpdateNickPresenter(UpdateNickContract.View rootView) {
        super(rootView);
    }

    @Override
    public void updateNick(int id, final String nickName) {
        // The observer is handed the presenter's composite disposable along with the view, so this
        // request is registered with the presenter's container rather than held in a field here.
        HttpMethods.Companion.getInstance().updateNick(id, nickName, new HttpObserver<>(getRootView(), new HttpListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // The view may be gone by the time the response arrives, so the result is dropped
                // when it is null.
                if (getRootView() == null)
                    return;

                getRootView().updateNickSuccess(nickName);
            }

            @Override
            public void connectError(Throwable throwable) {

            }

            @Override
            public void dataError(int code, String msg) {
                if (getRootView() == null)
                    return;

                getRootView().showErrorDialog(code, msg);
            }
        }, getCompositeDisposable()));
    }
}
