package com.selratra.ssx.contract;

import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

/**
 * Papers are listed per catalog. startAnswer, getPaperQuestions and answerReport each take a
 * PaperBean and return it with their result.
 */
public interface RealQuestionExerciseContract {
    interface Presenter extends IPresenter {
        void getListPapers(int catalogId);

        void startAnswer(int catalogId, PaperBean bean);

        void getPaperQuestions(PaperBean bean);

        void answerReport(PaperBean bean);
    }

    interface View extends IView {
        /**
         * Unlike the other callbacks, the paper list comes back without its catalog id.
         */
        void getListPaperSuccess(ArrayList<PaperBean> paperBeanArrayList);

        void startAnswerSuccess(PaperBean paperBean, StartAnswerBean bean);

        void getQuestionsSuccess(PaperBean bean, ArrayList<QuestionBean> beans);

        void getAnswerReportSuccess(PaperBean bean, PaperSubmitBean submitBean);
    }
}
