package com.selratra.ssx.contract;

import com.common.lib.bean.UserBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface BindPhoneContract {
    interface Presenter extends IPresenter {
        void sendValidCode(String mobileNum);

        /**
         * Passes the third-party identity (type, openId, unionId, nickname, avatar) together with
         * the phone number and its validation code.
         */
        void loginByMobile(String mobileNum, String validCode, int type, String
                openId, String unionId, String nickname, String avatar);
    }

    interface View extends IView {
        void sendValidCodeSuccess();

        void loginByMobileSuccess(UserBean bean);
    }
}
