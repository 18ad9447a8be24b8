/*
 * Course list contract: it loads study catalogs, loads adverts for a page id and adds a course.
 * addCourseSuccess returns the added course id.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface CourseListContract {
    interface Presenter extends IPresenter {
        void getStudyCatalogs();

        void getAdvert(int pageId);

        void addCourse(int courseId);
    }

    interface View extends IView {
        void getStudyCatalogsSuccess(ArrayList<CourseBean> beans);

        void getAdvertListSuccess(ArrayList<AdvertBean> beans);

        void addCourseSuccess(int courseId);
    }
}
