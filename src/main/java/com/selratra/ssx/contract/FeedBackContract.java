package com.selratra.ssx.contract;

import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface FeedBackContract {
    interface Presenter extends IPresenter {
        /**
         * Platform and type are sent as ints next to the free-text content.
         */
        void submitFeedback(int platform, int type, String content);
    }

    interface View extends IView {
        void submitFeedbackSuccess();
    }
}
