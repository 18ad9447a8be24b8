/*
 * Three presenter routes: mobile number plus validation code, sending a code, and third-party
 * login by platform and identity fields. The view declares callbacks only for the mobile login and
 * the code request.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.UserBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface LoginContract {
    interface Presenter extends IPresenter {
        void loginByMobile(String mobileNum, String validCode);

        void sendValidCode(String mobileNum);

        /**
         * Platform is passed as an int.
         */
        void loginByThird(int platform, String openId, String unionId, String nickname, String headImgUrl);
    }

    interface View extends IView {
        void loginByMobileSuccess(UserBean bean);

        void sendValidCodeSuccess();

    }
}
