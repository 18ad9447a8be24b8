/*
 * Extends the video like and share contract with paging of published videos and deleting one. The
 * page callback echoes pageIndex, and deletion returns the VideoBean.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.VideoBean;

import java.util.ArrayList;

public interface MyPublishVideoContract {
    interface Presenter extends CourseVideoListContract.Presenter {
        void getMyPublishVideos(int pageIndex);

        void deleteVideo(VideoBean bean);
    }

    interface View extends CourseVideoListContract.View {
        void getMyPublishVideosSuccess(int pageIndex, ArrayList<VideoBean> beans);

        void deleteVideoSuccess(VideoBean bean);
    }
}
