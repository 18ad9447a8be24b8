/*
 * Pairs a presenter that sets a user's avatar from a picture string with a view told that string
 * on success.
 */
package com.selratra.ssx.contract;

import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface UserInfoContract {

    interface Presenter extends IPresenter {
        void updateAvatar(int userId, String headPic);
    }

    interface View extends IView {
        void updateAvatarSuccess(String headPic);
    }
}
