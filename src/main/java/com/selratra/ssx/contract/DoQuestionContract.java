/*
 * Loads content by question id, collects or un-collects the question, submits practice answers as
 * one string, uploads a file and uploads a named video. Callbacks carry the loaded
 * CourseContentBean and the uploaded file's URL; the others signal success only.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.io.File;

public interface DoQuestionContract {
    interface Presenter extends IPresenter {
        void getQuestionContent(int questionId);

        void collectQuestion(int questionId);

        void cancelCollectQuestion(int questionId);

        void contentPractice(int id, String answers);

        void fileUpload(File file);

        void contentUploadVideo(int contentId, String videoName, File file);
    }

    interface View extends IView {
        void getQuestionContentSuccess(CourseContentBean bean);

        void collectQuestionSuccess();

        void cancelCollectQuestionSuccess();

        void contentPracticeSuccess();

        void fileUploadSuccess(String url);

        void contentUploadVideoSuccess();
    }
}
