/*
 * Pairs a presenter that fetches a course's study detail by id with a view that gets the detail
 * back together with that id, or a failure call.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface StudyItemContract {

    interface Presenter extends IPresenter {
        void getCourseDetail(int courseId);
    }

    interface View extends IView {
        void getCourseDetailSuccess(int courseId, MyStudyCourseDetailBean myStudyCourse);
        void getCourseDetailFailed();
    }
}
