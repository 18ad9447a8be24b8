/*
 * Sends like, unlike and share actions for a video to the server, and reports each success to the
 * view with the same VideoBean that was passed in. Each method builds an HttpObserver around an
 * anonymous HttpListener and the presenter's composite disposable. The listener checks that the
 * view is present before calling it. Only the bean's id is read for the request, and the bean
 * itself is handed back so the caller gets back the exact object it supplied.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.CourseVideoListContract;

public class CourseVideoListPresenter<T extends CourseVideoListContract.View> extends BasePresenter<CourseVideoListContract.View> implements CourseVideoListContract.Presenter {

    public CourseVideoListPresenter(CourseVideoListContract.View rootView) {
        super(rootView);
    }

    @Override
    public void thumbUpVideo(VideoBean videoBean) {
        // thumbUp and removeThumbUp both pass the same constant 1 as their first argument,
        // followed by the video id.
        HttpMethods.Companion.getInstance().thumbUp(1, videoBean.getId(), new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        // The response body is discarded, and success is signalled with the
                        // captured videoBean rather than anything from the server.
                        getRootView().thumbUpVideoSuccess(videoBean);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    // A connection failure is not forwarded, so the view keeps whatever state it
                    // had before the request.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void removeThumbUpVideo(VideoBean videoBean) {
        HttpMethods.Companion.getInstance().removeThumbUp(1, videoBean.getId(), new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        getRootView().removeThumbUpVideoSuccess(videoBean);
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
    public void share(int method, VideoBean videoBean) {
        // method is passed unchanged to homeShare along with the video id; this presenter puts no
        // bounds on it.
        HttpMethods.Companion.getInstance().homeShare(method, videoBean.getId(), new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        getRootView().shareSuccess(videoBean);
                    }

                    // Unlike the like and unlike calls, a server error on share shows no dialog
                    // and reaches the view in no way.
                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
