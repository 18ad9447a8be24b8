/*
 * Sends the AI teaching screen's requests for one content id to HttpMethods: starting study,
 * loading its questions and videos, uploading a video and committing study time. Each call wraps a
 * listener in an HttpObserver together with the root view and the presenter's composite
 * disposable. Each listener returns early when getRootView() is null. Loaded lists and success
 * signals go to matching view callbacks. Data errors, except in commitStudyTime, become error
 * dialogs, and connection errors call nothing on the view.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.AITeachContract;

import java.io.File;
import java.util.ArrayList;

public class AITeachPresenter extends BasePresenter<AITeachContract.View> implements AITeachContract.Presenter  {
    public AITeachPresenter(AITeachContract.View rootView) {
        super(rootView);
    }

    @Override
    public void startStudy(int contentId) {
        // Success hands nothing to the view, and only a data error is reported. Like
        // commitStudyTime, it passes false as the observer's first argument, which the other three
        // requests do not.
        HttpMethods.Companion.getInstance().startStudy(contentId, new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object bean) {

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
        // The question list is handed to the view as received.
        HttpMethods.Companion.getInstance().getContentQuestions(contentId, new HttpObserver<>(getRootView(), new HttpListener<ArrayList<QuestionBean>>() {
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

    @Override
    public void getContentVideos(int contentId) {
        HttpMethods.Companion.getInstance().contentVideos(contentId, new HttpObserver<>(getRootView(), new HttpListener<ArrayList<VideoBean>>() {
            @Override
            public void onSuccess(ArrayList<VideoBean> beans) {
                if (getRootView() == null) return;
                getRootView().getContentVideosSuccess(beans);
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
    public void contentUploadVideo(int contentId, String title, File videoFile) {
        // title and videoFile go to HttpMethods unchanged. Success carries no data, so the view
        // only learns that the upload finished.
        HttpMethods.Companion.getInstance().contentUploadVideo(contentId, title, videoFile, new HttpObserver<>(getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (getRootView() == null) return;
                getRootView().contentUploadVideoSuccess();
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
    public void commitStudyTime(int contentId, int studyTime) {
        // Only success reaches the view. A data error or a connection error calls nothing on the
        // view.
        HttpMethods.Companion.getInstance().commitStudyTime(contentId, studyTime, new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (getRootView() == null) return;
                getRootView().commitStudyTimeSuccess();
            }

            @Override
            public void dataError(int httpCode, String msg) {

            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }
}
