/*
 * Serves a question-bank item view with two independent requests: a random set of questions for a
 * catalog, and the detail of a course. Each reply is dropped once the view is gone. The
 * random-question request reports only server errors, as a dialog. The course-detail request also
 * calls getCourseDetailFailed on both server and connection errors, so the view hears of every
 * outcome of that request while it is attached.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.QuestionBankItemContract;

import java.util.ArrayList;

public class QuestionBankItemPresenter extends BasePresenter<QuestionBankItemContract.View> implements QuestionBankItemContract.Presenter {

    public QuestionBankItemPresenter(QuestionBankItemContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getRandomQuestions(int catalogId) {
        // catalogId is sent as given. Connection failures are ignored here, so the view gets
        // neither a question list nor a dialog.
        HttpMethods.Companion.getInstance().getRandomQuestions(catalogId,//获取题目列表（随机）
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
                    @Override
                    public void onSuccess(ArrayList<QuestionBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getQuestionsSuccess(list);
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
     * courseId is captured and returned with the bean, so the view can match a reply to the course
     * it asked for; for example, courseId 12 comes back as getCourseDetailSuccess(12, bean).
     */
    @Override
    public void getCourseDetail(int courseId) {
        HttpMethods.Companion.getInstance().getCourseDetail(courseId,//获取课程详情
                new HttpObserver<>(false, getRootView(), new HttpListener<MyStudyCourseDetailBean>() {
                    @Override
                    public void onSuccess(MyStudyCourseDetailBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getCourseDetailSuccess(courseId, bean);
                    }

                    // A server error produces both the dialog and the failure call, in that order.
                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                        getRootView().getCourseDetailFailed();
                    }

                    // Unlike dataError, this path shows no dialog; the view is only told that the
                    // request failed.
                    @Override
                    public void connectError(Throwable e) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getCourseDetailFailed();
                    }
                }, getCompositeDisposable()));
    }
}
