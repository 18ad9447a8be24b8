/*
 * MVP pair for a study screen keyed by ids. The presenter starts study and commits study time for
 * a catalog, loads and uploads videos for a content item, and loads that item's questions. The
 * view receives the video and question lists, or a bare success signal.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.io.File;
import java.util.ArrayList;

/**
 * Every presenter call is keyed by id. Each call except startStudy has a matching success
 * callback.
 */
public interface AITeachContract {
    interface Presenter extends IPresenter {
        void startStudy(int catalogId);

        void commitStudyTime(int catalogId, int time);

        void getContentVideos(int contentId);

        void contentUploadVideo(int contentId, String videoName, File file);

        void getQuestions(int contentId);
    }

    interface View extends IView {
        void commitStudyTimeSuccess();

        void getContentVideosSuccess(ArrayList<VideoBean> beans);

        void contentUploadVideoSuccess();

        void getQuestionsSuccess(ArrayList<QuestionBean> beans);
    }
}
