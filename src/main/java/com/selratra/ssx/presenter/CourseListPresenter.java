/*
 * Fetches adverts for a location and the study catalog list from the server, and sends an
 * add-course request; each result goes to the view. Every method has the same shape. It asks the
 * shared HttpMethods instance for the request and wraps an anonymous HttpListener in an
 * HttpObserver built with the view and the presenter's composite disposable. The listener then
 * forwards a success or a server error to the view. The class keeps no state of its own beyond
 * what BasePresenter holds.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.CourseListContract;

import java.util.ArrayList;

public class CourseListPresenter<V extends CourseListContract.View> extends BasePresenter<CourseListContract.View> implements CourseListContract.Presenter {

    public CourseListPresenter(CourseListContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getAdvert(int locationId) {
        // locationId goes straight to getAdByLocation, and the advert list reaches the view
        // unchanged through getAdvertListSuccess.
        HttpMethods.Companion.getInstance().getAdByLocation(locationId, new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<AdvertBean>>() {
                    @Override
                    public void onSuccess(ArrayList<AdvertBean> beans) {
                        // Each callback reads getRootView() again and returns early when it is
                        // null, so a response with no view present is dropped instead of throwing
                        // a NullPointerException.
                        if (getRootView() == null) return;
                        getRootView().getAdvertListSuccess(beans);
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                        if (getRootView() == null) return;
                        // A server-side failure shows the result code and message in the view's
                        // error dialog; nothing else is reset here.
                        getRootView().showErrorDialog(resultCode, resultMsg);
                    }

                    // This listener does nothing on a connection error, so the view hears nothing
                    // about it from this method.
                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void getStudyCatalogs() {
        // This is the same request as MainPresenter.getStudyCatalogs; only the view type that
        // receives getStudyCatalogsSuccess differs.
        HttpMethods.Companion.getInstance().studyCatalogs(new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<CourseBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CourseBean> beans) {
                        if (getRootView() == null) return;
                        getRootView().getStudyCatalogsSuccess(beans);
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
    public void addCourse(int courseId) {
        HttpMethods.Companion.getInstance().addCourse(courseId, new HttpObserver<>(false, getRootView(),
                new HttpListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        if (getRootView() == null) return;
                        // The response body is ignored and the view gets the courseId captured
                        // from the call, e.g. addCourse(42) ends in addCourseSuccess(42).
                        getRootView().addCourseSuccess(courseId);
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
}
