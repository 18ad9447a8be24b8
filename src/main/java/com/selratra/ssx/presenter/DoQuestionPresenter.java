/*
 * Backs a question-answering screen with six server requests, and each request's outcome goes to
 * the view. It collects and uncollects a question, submits a practice answer, uploads a video or a
 * file, and loads a question's content. Every method pairs an HttpMethods call with an
 * HttpObserver that wraps an anonymous HttpListener and the presenter's composite disposable.
 * Successes call a view method specific to each request. A server error opens the view's error
 * dialog on all requests but contentPractice, and no listener here handles connection errors. The
 * calls do not depend on one another, so no order between them is required.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.DoQuestionContract;

import java.io.File;

public class DoQuestionPresenter extends BasePresenter<DoQuestionContract.View> implements DoQuestionContract.Presenter {

    public DoQuestionPresenter(DoQuestionContract.View rootView) {
        super(rootView);
    }

    @Override
    public void collectQuestion(int questionId) {
        // collectQuestion and cancelCollectQuestion take the same questionId and differ only in
        // the endpoint and the view callback; neither success passes data to the view.
        HttpMethods.Companion.getInstance().collectQuestion(questionId, new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        // The null check comes first, so a response that lands when the view is
                        // gone does nothing.
                        if (getRootView() == null) return;
                        getRootView().collectQuestionSuccess();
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
    public void cancelCollectQuestion(int questionId) {
        // The id given to cancelCollect is the questionId the caller passed.
        HttpMethods.Companion.getInstance().cancelCollect(questionId, new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        getRootView().cancelCollectQuestionSuccess();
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
    public void contentPractice(int questionId, String answer) {
        // The answer string is sent as given, with no trimming or empty check here, so an empty
        // answer reaches the server as is.
        HttpMethods.Companion.getInstance().contentPractice(questionId, answer, new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        getRootView().contentPracticeSuccess();
                    }

                    // A server rejection of a practice answer produces no dialog and no view
                    // callback.
                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void contentUploadVideo(int contentId, String title, File file) {
        // This request and the two below use the three-argument HttpObserver constructor. The other
        // requests in this class pass false first.
        HttpMethods.Companion.getInstance().contentUploadVideo(contentId, title, file, new HttpObserver<>(getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        // The view learns only that the upload finished; contentId, title and file
                        // are not passed back.
                        getRootView().contentUploadVideoSuccess();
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
    public void getQuestionContent(int questionId) {
        // The loaded CourseContentBean is forwarded whole through getQuestionContentSuccess, and
        // nothing checks its contents here.
        HttpMethods.Companion.getInstance().questionContent(questionId, new HttpObserver<>(getRootView(),
                new HttpListener<CourseContentBean>() {
                    @Override
                    public void onSuccess(CourseContentBean bean) {
                        if (getRootView() == null) return;
                        getRootView().getQuestionContentSuccess(bean);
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
    public void fileUpload(File file) {
        // The upload replies with a String, which reaches the view unchanged through
        // fileUploadSuccess; contentUploadVideo, by contrast, returns nothing the view sees.
        HttpMethods.Companion.getInstance().fileUpload(file, new HttpObserver<>(getRootView(),
                new HttpListener<String>() {
                    @Override
                    public void onSuccess(String bean) {
                        if (getRootView() == null) return;
                        getRootView().fileUploadSuccess(bean);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    // As with the other requests in this class, a connection error has no handler.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
