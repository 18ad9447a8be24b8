/*
 * Provides the requests behind the study views: adverts for a location, the course list and the
 * deletion of a course, the contents of a catalog, and the famous videos of a catalog. Each method
 * builds an HttpObserver bound to the view and the presenter's composite disposable. Success goes
 * to a view callback, a server error to a dialog, and connection errors are ignored. The results
 * of the two catalog requests come back with their catalogId. QuestionBankPresenter extends this
 * class with its own view type.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MyCourseBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.StudyContract;

import java.util.ArrayList;

/**
 * The base presenter is fixed to StudyContract.View, so subclasses cast getRootView() to their own
 * view type to reach callbacks beyond this contract.
 */
public class StudyPresenter<V extends StudyContract.View> extends BasePresenter<StudyContract.View> implements StudyContract.Presenter {

    public StudyPresenter(StudyContract.View rootView) {
        super(rootView);
    }

    /**
     * The view gets only the advert list, without locationId, so the callback cannot tell
     * overlapping requests for different locations apart.
     */
    @Override
    public void getAdvert(int locationId) {
        HttpMethods.Companion.getInstance().getAdByLocation(locationId,//获取广告
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<AdvertBean>>() {
                    @Override
                    public void onSuccess(ArrayList<AdvertBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getAdvertListSuccess(list);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                    }

                    // A connection failure produces no callback at all, so the view keeps whatever
                    // adverts it already shows.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void getMyCourseList() {
        HttpMethods.Companion.getInstance().getMyCourseList(//获取我的课程列表
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<MyCourseBean>>() {
                    @Override
                    public void onSuccess(ArrayList<MyCourseBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getMyCourseListSuccess(list);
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
     * Only myCourseBean.getId() is sent. On success the view gets back the same object it passed
     * in, so it can remove exactly that entry.
     */
    @Override
    public void deleteMyCourse(MyCourseBean myCourseBean) {
        HttpMethods.Companion.getInstance().deleteCourse(myCourseBean.getId(),//删除我的课程
                new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().deleteMyCourseSuccess(myCourseBean);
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
     * Unlike the other requests here, this observer is built without the leading false argument,
     * so HttpObserver's default for it applies. catalogId returns with the list.
     */
    @Override
    public void getContentList(int catalogId) {
        HttpMethods.Companion.getInstance().getContentList(catalogId,//获取文章列表
                new HttpObserver<>(getRootView(), new HttpListener<ArrayList<CourseContentBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CourseContentBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getContentListSuccess(catalogId, list);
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
     * catalogId is captured and returned with the videos, so replies for different catalogs stay
     * apart; for example, catalogId 5 arrives as getFamousVideoSuccess(5, list).
     */
    @Override
    public void getFamousVideo(int catalogId) {
        HttpMethods.Companion.getInstance().famousVideos(catalogId,//获取名家视频列表
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<VideoBean>>() {
                    @Override
                    public void onSuccess(ArrayList<VideoBean> list) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getFamousVideoSuccess(catalogId, list);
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
