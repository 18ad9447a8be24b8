/*
 * Sends feedback text about a target, given by a type and an id, to the server and tells the view
 * when it is accepted. The single method wraps an anonymous HttpListener in an HttpObserver with
 * the view and the presenter's composite disposable, and server errors open the view's error
 * dialog.
 */
package com.selratra.ssx.presenter;

import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.FeedBackContract;

public class FeedBackPresenter extends BasePresenter<FeedBackContract.View> implements FeedBackContract.Presenter {

    public FeedBackPresenter(FeedBackContract.View rootView) {
        super(rootView);
    }

    @Override
    public void submitFeedback(int targetType, int targetId, String content) {
        // targetType, targetId and content go to feedbackComment unchanged; nothing here checks
        // for empty content, so any such check belongs before this call.
        HttpMethods.Companion.getInstance().feedbackComment(targetType, targetId, content, new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        getRootView().submitFeedbackSuccess();
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    // A connection failure produces no view callback, so the view gets neither a
                    // success nor an error dialog.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
