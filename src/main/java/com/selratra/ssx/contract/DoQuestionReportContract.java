/*
 * Starts an answer session for a paper within a catalog and loads that paper's questions. Both
 * callbacks hand the PaperBean back together with the StartAnswerBean or the question list.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.PaperBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface DoQuestionReportContract {
    interface Presenter extends IPresenter {
        void startAnswer(int catalogId, PaperBean bean);

        void getPaperQuestions(PaperBean bean);
    }

    interface View extends IView {
        void startAnswerSuccess(PaperBean bean, StartAnswerBean answerBean);

        void getQuestionsSuccess(PaperBean bean, ArrayList<QuestionBean> beans);
    }
}
