package com.selratra.ssx.contract;

import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface QuestionBankItemContract {
    interface Presenter extends IPresenter {
        /**
         * questionCount is how many random questions to request.
         */
        void getRandomQuestions(int questionCount);

        void getCourseDetail(int id);
    }

    interface View extends IView {
        void getQuestionsSuccess(ArrayList<QuestionBean> beans);

        /**
         * The callback carries a type that the request does not take.
         */
        void getCourseDetailSuccess(int type, MyStudyCourseDetailBean bean);

        void getCourseDetailFailed();
    }
}
