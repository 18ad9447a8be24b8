/*
 * Loads the home screen's video data: a first page of colleges with their videos, and pages of
 * videos for one college. Both requests share one failure path. A server error shows the error
 * dialog and then calls getVideoFailed, while a connection error calls only getVideoFailed, so the
 * view gets getVideoFailed for either kind of failure. Each method builds an HttpObserver from an
 * anonymous HttpListener, the view and the presenter's composite disposable.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.CollegeBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.HomeContract;

import java.util.ArrayList;

public class HomePresenter extends BasePresenter<HomeContract.View> implements HomeContract.Presenter {

    public HomePresenter(HomeContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getFirstPageVideos() {
        HttpMethods.Companion.getInstance().homeVideos(new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<CollegeBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CollegeBean> beans) {
                        if (getRootView() == null) return;
                        getRootView().getFirstPageVideosSuccess(beans);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                        // The dialog is shown before getVideoFailed, and both run on every server
                        // error.
                        getRootView().getVideoFailed();
                    }

                    @Override
                    public void connectError(Throwable e) {
                        // A connection error skips the dialog but still reports the failure; these
                        // two connectError listeners are the only ones in these presenters that
                        // call the view.
                        if (getRootView() == null) return;
                        getRootView().getVideoFailed();
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void getVideos(int collegeId, int page) {
        // page is sent only to the server, while the success callback returns collegeId with the
        // list, e.g. getVideos(3, 2) ends in getVideosSuccess(3, beans), so results for different
        // colleges can be told apart.
        HttpMethods.Companion.getInstance().homeListVideos(collegeId, page, new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<VideoBean>>() {
                    @Override
                    public void onSuccess(ArrayList<VideoBean> beans) {
                        if (getRootView() == null) return;
                        getRootView().getVideosSuccess(collegeId, beans);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        getRootView().showErrorDialog(resultCode, resultMsg);
                        getRootView().getVideoFailed();
                    }

                    @Override
                    public void connectError(Throwable e) {
                        if (getRootView() == null) return;
                        getRootView().getVideoFailed();
                    }
                }, getCompositeDisposable()));
    }
}
