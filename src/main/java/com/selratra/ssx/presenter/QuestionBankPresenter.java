/*
 * Loads the questions of one catalog for the question-bank view, and inherits the advert, course,
 * content and video requests of StudyPresenter. A server error shows a dialog, a connection error
 * is ignored, and replies are dropped once the view is gone.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.QuestionBean;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.QuestionBankContract;

import java.util.ArrayList;

/**
 * StudyPresenter fixes its view type to StudyContract.View, so QuestionBankContract.View has to be
 * a subtype of it, and getRootView() is cast back to the narrower type to reach
 * getQuestionsSuccess.
 */
public class QuestionBankPresenter extends StudyPresenter<QuestionBankContract.View> implements QuestionBankContract.Presenter {

    public QuestionBankPresenter(QuestionBankContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getCatalogQuestions(int catalogId) {
        HttpMethods.Companion.getInstance().getCatalogQuestions(catalogId, new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
            @Override
            public void onSuccess(ArrayList<QuestionBean> list) {
                if (getRootView() == null) {
                    return;
                }
                ((QuestionBankContract.View) getRootView()).getQuestionsSuccess(list);
            }

            @Override
            public void dataError(int code, String msg) {
                if (getRootView() == null) {
                    return;
                }
                getRootView().showErrorDialog(code, msg);
            }

            @Override
            public void connectError(Throwable e) {
            }
        }, getCompositeDisposable()));
    }
}
