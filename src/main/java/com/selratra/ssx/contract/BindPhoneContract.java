package com.selratra.ssx.contract;

import com.common.lib.bean.UserBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface BindPhoneContract {
    interface Presenter extends IPresenter {
        void sendValidCode(String mobileNum);

        /**
         * Passes the third-party identity (openId, nickname, avatar, platform) together with the
         * phone number and its validation token.
         */
        void loginByMobile(String openId, String mobileNum, int type, String
                mobileValidateToken, String nickname, String avatar, String platform);
    }

    interface View extends IView {
        void sendValidCodeSuccess();

        void loginByMobileSuccess(UserBean bean);
    }
}
