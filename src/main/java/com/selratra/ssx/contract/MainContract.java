/*
 * Loads the study catalogs and the home configuration; the configuration callback carries no
 * payload.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.CourseBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface MainContract {
    interface Presenter extends IPresenter {
        void getStudyCatalogs();

        void homeConfigs();
    }

    interface View extends IView {
        void getStudyCatalogsSuccess(ArrayList<CourseBean> beans);

        void getHomeConfigSuccess();
    }
}
