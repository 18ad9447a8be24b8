/*
 * Fetches the home configuration list, stores it in DataManager, and then notifies the splash
 * view. Both failure paths call getHomeConfigFailed instead. As long as the view is still
 * attached, it therefore hears exactly one outcome.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.HomeConfigBean;
import com.common.lib.manager.DataManager;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.SplashContract;

import java.util.ArrayList;

public class SplashPresenter extends BasePresenter<SplashContract.View> implements SplashContract.Presenter {

    public SplashPresenter(SplashContract.View rootView) {
        super(rootView);
    }

    @Override
    public void homeConfigs() {
        HttpMethods.Companion.getInstance().homeConfigs(new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<HomeConfigBean>>() {
            @Override
            public void onSuccess(ArrayList<HomeConfigBean> list) {
                if (getRootView() == null) {
                    return;
                }
                // The list is saved before the view is notified, so code run from
                // getHomeConfigSuccess can already read it from DataManager. Because the null
                // check comes first, the save is also skipped when the view is gone.
                DataManager.Companion.getInstance().saveHomeConfigList(list);
                getRootView().getHomeConfigSuccess();
            }

            // Either failure lets the view move on without a config.
            @Override
            public void dataError(int code, String msg) {
                if (getRootView() != null) getRootView().getHomeConfigFailed();
            }

            @Override
            public void connectError(Throwable e) {
                if (getRootView() != null) getRootView().getHomeConfigFailed();
            }
        }, getCompositeDisposable()));
    }
}
