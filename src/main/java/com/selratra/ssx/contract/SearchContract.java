/*
 * Paged search by key and type, plus detail loads of a question or a content item by id.
 * searchSuccess echoes both pageIndex and key along with the SearchResultBean.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.SearchResultBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface SearchContract {
    interface Presenter extends IPresenter {
        void search(String key, int type, int pageIndex);

        void questionDetail(int id);

        void contentDetail(int id);
    }

    interface View extends IView {
        void searchSuccess(int pageIndex, String key, SearchResultBean searchResultBean);

        void questionDetailSuccess(QuestionBean bean);

        void contentDetailSuccess(CourseContentBean bean);
    }
}
