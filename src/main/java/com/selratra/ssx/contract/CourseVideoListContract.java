/*
 * Like, unlike and share actions on a video. Each takes a VideoBean, and its success callback
 * returns a VideoBean; share also takes an int from argument.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface CourseVideoListContract {
    interface Presenter extends IPresenter {
        void thumbUpVideo(VideoBean bean);

        void removeThumbUpVideo(VideoBean bean);

        void share(int from, VideoBean videoBean);
    }

    interface View extends IView {
        void thumbUpVideoSuccess(VideoBean bean);

        void removeThumbUpVideoSuccess(VideoBean bean);

        void shareSuccess(VideoBean bean);
    }
}
