/*
 * Pairs a presenter that changes a user's nickname with a view told the new nickname on success.
 */
package com.selratra.ssx.contract;

import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface UpdateNickContract {

    interface Presenter extends IPresenter {
        void updateNick(int userId, String nickName);
    }

    interface View extends IView {
        void updateNickSuccess(String nickname);
    }
}
