/*
 * Loads the ranking for one paper id and delivers it as a single ExamRankBean.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.ExamRankBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface PaperRankContract {
    interface Presenter extends IPresenter {
        void examinationRanking(int paperId);
    }

    interface View extends IView {
        void getExaminationRankingSuccess(ExamRankBean bean);
    }
}
