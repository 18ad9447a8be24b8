/*
 * Drives an exam-paper exercise view through four requests: list the papers of a catalog, load a
 * paper's questions, start answering a paper, and fetch a paper's answer report. Each call builds
 * its own observer, bound to the view and the presenter's composite disposable. The presenter
 * keeps no state between calls, so the view holds the chosen catalog and paper. Apart from the
 * list, every success call receives the PaperBean the request was made with, alongside the
 * server's reply. Server errors show a dialog; connection errors are ignored and give the view no
 * callback.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.RealQuestionExerciseContract;

import java.util.ArrayList;

public class RealQuestionExercisePresenter extends BasePresenter<RealQuestionExerciseContract.View> implements RealQuestionExerciseContract.Presenter {

    public RealQuestionExercisePresenter(RealQuestionExerciseContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getListPapers(int catalogId) {
        // catalogId is not passed back with the list, unlike the papers in the methods below, so
        // the view must track which catalog it asked for.
        HttpMethods.Companion.getInstance().getListPapers(catalogId,
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<PaperBean>>() {
                    @Override
                    public void onSuccess(ArrayList<PaperBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getListPaperSuccess(list);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    // When the connection fails, the view receives no list and no dialog.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    /**
     * paper.getId() is read before the request is sent, so paper must not be null. The same object
     * is passed back in getQuestionsSuccess, which tells the view which paper the questions belong
     * to.
     */
    @Override
    public void getPaperQuestions(PaperBean paper) {
        HttpMethods.Companion.getInstance().getPaperQuestions(paper.getId(),//获取试卷题目列表
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
                    @Override
                    public void onSuccess(ArrayList<QuestionBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getQuestionsSuccess(paper, list);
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

    @Override
    public void startAnswer(int catalogId, PaperBean paperBean) {
        // catalogId is sent unchanged along with the paper id. On success the view receives the
        // original paperBean together with the server's StartAnswerBean.
        HttpMethods.Companion.getInstance().startAnswer(catalogId, paperBean.getId(),//开始答题
                new HttpObserver<>(false, getRootView(), new HttpListener<StartAnswerBean>() {
                    @Override
                    public void onSuccess(StartAnswerBean startAnswerBean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().startAnswerSuccess(paperBean, startAnswerBean);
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

    /**
     * The request key is the practice id inside paperBean.getMypaperItemInfo(), not the paper id.
     * A paperBean whose item info is null therefore throws a NullPointerException here, before any
     * request is sent.
     */
    @Override
    public void answerReport(PaperBean paperBean) {
        HttpMethods.Companion.getInstance().answerReport(paperBean.getMypaperItemInfo().getMypracticeId(),//答题报告
                new HttpObserver<>(false, getRootView(), new HttpListener<PaperSubmitBean>() {
                    @Override
                    public void onSuccess(PaperSubmitBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getAnswerReportSuccess(paperBean, bean);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    // Like the other methods here, a connection failure leaves the view without a
                    // report or a dialog.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
