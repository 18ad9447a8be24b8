/*
 * Pairs a presenter that loads the home configuration with a view told whether that load succeeded
 * or failed.
 */
package com.selratra.ssx.contract;

import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface SplashContract {

    interface Presenter extends IPresenter {
        void homeConfigs();
    }

    interface View extends IView {
        void getHomeConfigSuccess();
        void getHomeConfigFailed();
    }
}
