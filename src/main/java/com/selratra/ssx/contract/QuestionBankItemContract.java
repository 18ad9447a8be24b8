/*
 * Loads random questions for a catalog, and course detail by id. The detail callback returns the
 * course id together with a MyStudyCourseDetailBean, and getCourseDetailFailed reports a failed
 * detail load.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface QuestionBankItemContract {
    interface Presenter extends IPresenter {
        /**
         * catalogId is the catalog the random questions come from.
         */
        void getRandomQuestions(int catalogId);

        void getCourseDetail(int id);
    }

    interface View extends IView {
        void getQuestionsSuccess(ArrayList<QuestionBean> beans);

        void getCourseDetailSuccess(int courseId, MyStudyCourseDetailBean bean);

        void getCourseDetailFailed();
    }
}
