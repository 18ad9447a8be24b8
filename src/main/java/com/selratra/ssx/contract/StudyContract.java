package com.selratra.ssx.contract;

import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MyCourseBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

/**
 * Contract between the study screen and its presenter.
 */
public interface StudyContract {

    interface Presenter extends IPresenter {
        void getAdvert(int type);
        void getMyCourseList();
        void deleteMyCourse(MyCourseBean myCourse);
        void getContentList(int courseId);
        void getFamousVideo(int userId);
    }

    interface View extends IView {
        void getAdvertListSuccess(ArrayList<AdvertBean> advertList);
        void getMyCourseListSuccess(ArrayList<MyCourseBean> myCourseList);
        void deleteMyCourseSuccess(MyCourseBean myCourse);
        /**
         * The course id is passed back so the view can match the content list to the course that
         * asked for it.
         */
        void getContentListSuccess(int courseId, ArrayList<CourseContentBean> contentList);
        /**
         * This callback receives a course id while the request takes a user id.
         */
        void getFamousVideoSuccess(int courseId, ArrayList<VideoBean> videoList);
    }
}
