package com.selratra.ssx.contract;

import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

public interface FeedBackContract {
    interface Presenter extends IPresenter {
        /**
         * Target type and target id are sent as ints next to the free-text content.
         */
        void submitFeedback(int targetType, int targetId, String content);
    }

    interface View extends IView {
        void submitFeedbackSuccess();
    }
}
