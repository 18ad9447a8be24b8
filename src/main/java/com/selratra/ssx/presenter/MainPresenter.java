/*
 * Serves the main screen with two requests. The study catalog list is passed to the view, and the
 * home configuration list is stored in DataManager before the view is signalled. Each request
 * builds an HttpObserver from an anonymous HttpListener, the view and the presenter's composite
 * disposable. getStudyCatalogs mirrors the one in CourseListPresenter, down to showing server
 * errors in a dialog.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.CourseBean;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.manager.DataManager;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.MainContract;

import java.util.ArrayList;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    public MainPresenter(MainContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getStudyCatalogs() {
        // The catalog list reaches the view unchanged, and connection errors have no handler.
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
    public void homeConfigs() {
        // getHomeConfigSuccess carries no list, so after this request the result can be read from
        // the copy saved in DataManager.
        HttpMethods.Companion.getInstance().homeConfigs(new HttpObserver<>(false, getRootView(),
                new HttpListener<ArrayList<HomeConfigBean>>() {
                    @Override
                    public void onSuccess(ArrayList<HomeConfigBean> beans) {
                        // The null check comes before the save, so when no view is present the
                        // configs are not stored either.
                        if (getRootView() == null) return;
                        // The list is saved before the view is told, as SplashPresenter does. Any
                        // failure, server or connection, is silent.
                        DataManager.Companion.getInstance().saveHomeConfigList(beans);
                        getRootView().getHomeConfigSuccess();
                    }

                    @Override
                    public void dataError(int resultCode, String resultMsg) {
                    }

                    @Override
                    public void connectError(Throwable e) {
                    }
                }, getCompositeDisposable()));
    }
}
