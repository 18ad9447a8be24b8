package com.selratra.ssx.contract;

import com.common.lib.bean.CollegeBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface HomeContract {
    interface Presenter extends IPresenter {
        void getVideos(int collegeId, int pageIndex);

        void getFirstPageVideos();
    }

    interface View extends IView {
        /**
         * The college id is echoed back, so results go to the right list.
         */
        void getVideosSuccess(int collegeId, ArrayList<VideoBean> beans);

        void getFirstPageVideosSuccess(ArrayList<CollegeBean> beans);

        /**
         * A single failure path covers the video requests.
         */
        void getVideoFailed();
    }
}
