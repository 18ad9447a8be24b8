/*
 * Fetches the ranking of one exam paper and hands the ExamRankBean to the view. The request is
 * bound to the view and the presenter's composite disposable, and each callback does nothing once
 * the view is gone.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.ExamRankBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.PaperRankContract;

/**
 * Holds no state of its own, so each examinationRanking call is an independent request, and
 * overlapping calls can complete in any order.
 */
public class PaperRankPresenter extends BasePresenter<PaperRankContract.View> implements PaperRankContract.Presenter {

    public PaperRankPresenter(PaperRankContract.View rootView) {
        super(rootView);
    }

    /**
     * paperId is sent unchanged. Only server errors show a dialog. A connection failure produces
     * no callback, so the view must not wait for one.
     */
    @Override
    public void examinationRanking(int paperId) {
        HttpMethods.Companion.getInstance().examinationRanking(paperId, new HttpObserver<>(false, getRootView(), new HttpListener<ExamRankBean>() {
            @Override
            public void onSuccess(ExamRankBean bean) {
                if (getRootView() == null) {
                    return;
                }
                getRootView().getExaminationRankingSuccess(bean);
            }

            @Override
            public void dataError(int code, String msg) {
                if (getRootView() == null) {
                    return;
                }
                getRootView().showErrorDialog(code, msg);
            }

            @Override
            public void connectError(Throwable e) {
                if (getRootView() == null) {
                    return;
                }
            }
        }, getCompositeDisposable()));
    }
}
