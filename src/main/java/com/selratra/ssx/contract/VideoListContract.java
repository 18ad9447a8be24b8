/*
 * Pairs a presenter that likes or unlikes a video and submits study time for a course with a view
 * that gets one success callback per action, the like ones carrying the video.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface VideoListContract {

    interface Presenter extends IPresenter {
        void thumbUpVideo(VideoBean video);
        void removeThumbUpVideo(VideoBean video);
        void commitStudyTime(int courseId, int studyTime);
    }

    interface View extends IView {
        void thumbUpVideoSuccess(VideoBean video);
        void removeThumbUpVideoSuccess(VideoBean video);
        void commitStudyTimeSuccess();
    }
}
