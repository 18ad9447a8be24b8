/*
 * Loads the questions of an exam paper and starts an answering session for a paper, passing the
 * PaperBean back to the view with each result. Both methods read only the paper's id for the
 * request. Each builds an HttpObserver from an anonymous HttpListener, the view and the
 * presenter's composite disposable. Because the caller's PaperBean comes back next to the server
 * data, the view can handle a response without keeping its own record of which paper was asked
 * for.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.PaperBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.DoQuestionReportContract;

import java.util.ArrayList;

public class DoQuestionReportPresenter extends BasePresenter<DoQuestionReportContract.View> implements DoQuestionReportContract.Presenter {

    public DoQuestionReportPresenter(DoQuestionReportContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getPaperQuestions(PaperBean paperBean) {
        // paperBean must be non-null, because getId() is called on it before the request is built,
        // so a null throws at once.
        HttpMethods.Companion.getInstance().getPaperQuestions(paperBean.getId(), new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<QuestionBean>>() {
                    @Override
                    public void onSuccess(ArrayList<QuestionBean> beans) {
                        if (getRootView() == null) return;
                        // The question list is paired with the same paperBean object that started
                        // the request.
                        getRootView().getQuestionsSuccess(paperBean, beans);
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

    /**
     * catalogId is sent as-is with the paper id. No range check is done here, so validating it is
     * up to the caller.
     */
    @Override
    public void startAnswer(int catalogId, PaperBean paperBean) {
        // The same non-null rule on paperBean applies here; catalogId goes first in the request
        // and the paper id second.
        HttpMethods.Companion.getInstance().startAnswer(catalogId, paperBean.getId(), new HttpObserver<>(false, getRootView(),
                new HttpListener<StartAnswerBean>() {
                    @Override
                    public void onSuccess(StartAnswerBean bean) {
                        if (getRootView() == null) return;
                        // The StartAnswerBean from the server is delivered next to the original
                        // paperBean.
                        getRootView().startAnswerSuccess(paperBean, bean);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    // Neither method in this class passes connection errors on.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
