/*
 * Adds a fetch of questions by id on top of StudyContract, with the list returned through
 * getQuestionsSuccess.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.QuestionBean;

import java.util.ArrayList;

public interface QuestionBankContract {
    interface Presenter extends StudyContract.Presenter {
        void getCatalogQuestions(int id);
    }

    interface View extends StudyContract.View {
        void getQuestionsSuccess(ArrayList<QuestionBean> beans);
    }
}
