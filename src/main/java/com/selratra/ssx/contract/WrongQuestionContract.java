/*
 * Pairs a presenter that requests the wrong-question list with a view that receives it as one list
 * of questions.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.QuestionBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface WrongQuestionContract {

    interface Presenter extends IPresenter {
        void getWrongQuestions();
    }

    interface View extends IView {
        void getWrongQuestionsSuccess(ArrayList<QuestionBean> questionList);
    }
}
