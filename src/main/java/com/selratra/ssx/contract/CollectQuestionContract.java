/*
 * The presenter loads questions by an int type or loads the collected list, and can un-collect a
 * given question. The view receives lists, and a cancellation returns a QuestionBean.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface CollectQuestionContract {
    interface Presenter extends IPresenter {
        void getQuestions(int type);

        void cancelCollectQuestion(QuestionBean bean);

        void getCollectQuestions();
    }

    interface View extends IView {
        void getQuestionsSuccess(ArrayList<QuestionBean> beans);

        void cancelCollectQuestionSuccess(QuestionBean questionBean);

        void getCollectQuestionsSuccess(ArrayList<QuestionBean> questionBeanArrayList);
    }
}
