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
        void getAdvert(int locationId);
        void getMyCourseList();
        void deleteMyCourse(MyCourseBean myCourse);
        void getContentList(int catalogId);
        void getFamousVideo(int catalogId);
    }

    interface View extends IView {
        void getAdvertListSuccess(ArrayList<AdvertBean> advertList);
        void getMyCourseListSuccess(ArrayList<MyCourseBean> myCourseList);
        void deleteMyCourseSuccess(MyCourseBean myCourse);
        /**
         * The catalog id is passed back so the view can match the content list to the catalog that
         * asked for it.
         */
        void getContentListSuccess(int catalogId, ArrayList<CourseContentBean> contentList);
        /**
         * The catalog id is passed back so the view can match the videos to the catalog that
         * asked for them.
         */
        void getFamousVideoSuccess(int catalogId, ArrayList<VideoBean> videoList);
    }
}
