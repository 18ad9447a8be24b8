/*
 * Backs a screen of collected questions. getCollectQuestions loads the collected questions,
 * cancelCollectQuestion removes one question from the collection, and getQuestions loads the
 * questions of one content id. After a null check on getRootView(), each request forwards its
 * result to a matching view callback and shows data errors as dialogs. Connection errors call
 * nothing on the view.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.CollectQuestionContract;

import java.util.ArrayList;

public class CollectQuestionPresenter extends BasePresenter<CollectQuestionContract.View> implements CollectQuestionContract.Presenter  {
    public CollectQuestionPresenter(CollectQuestionContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getCollectQuestions() {
        HttpMethods.Companion.getInstance().getCollectQuestions(new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
            @Override
            public void onSuccess(ArrayList<QuestionBean> beans) {
                if (getRootView() == null) return;
                getRootView().getCollectQuestionsSuccess(beans);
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
    public void cancelCollectQuestion(QuestionBean bean) {
        // Only the question id goes to the server. The listener captures the same QuestionBean and
        // hands it back on success, so the view gets the exact item it asked about. A null bean
        // throws before any request is made.
        HttpMethods.Companion.getInstance().cancelCollect(bean.getQuestionId(), new HttpObserver<>(getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (getRootView() == null) return;
                getRootView().cancelCollectQuestionSuccess(bean);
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
    public void getQuestions(int contentId) {
        // Uses the same endpoint and callbacks as AITeachPresenter.getQuestions, except that this
        // one passes false as the observer's first argument.
        HttpMethods.Companion.getInstance().getContentQuestions(contentId, new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
            @Override
            public void onSuccess(ArrayList<QuestionBean> beans) {
                if (getRootView() == null) return;
                getRootView().getQuestionsSuccess(beans);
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
