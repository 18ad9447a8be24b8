/*
 * Submits every answer of a paper in one call, each answer being a string-keyed map, and hands the
 * result back as a PaperSubmitBean.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;
import java.util.HashMap;

public interface AnswerCardContract {
    interface Presenter extends IPresenter {
        void commitAnswerAll(int paperId, ArrayList<HashMap<String, Object>> answers);
    }

    interface View extends IView {
        void commitAnswerAllSuccess(PaperSubmitBean bean);
    }
}
