/*
 * Requests the detail of a single course and passes it to the view together with the courseId that
 * was asked for. A server error shows a dialog and then calls getCourseDetailFailed. A connection
 * error calls getCourseDetailFailed without a dialog. Every callback is skipped once the view is
 * gone.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.StudyItemContract;

public class StudyItemPresenter extends BasePresenter<StudyItemContract.View> implements StudyItemContract.Presenter {

    public StudyItemPresenter(StudyItemContract.View rootView) {
        super(rootView);
    }

    /**
     * The captured courseId lets the view tell overlapping replies apart; for example, courseId 7
     * returns as getCourseDetailSuccess(7, bean).
     */
    @Override
    public void getCourseDetail(int courseId) {
        HttpMethods.Companion.getInstance().getCourseDetail(courseId,//获取课程详情
                new HttpObserver<>(false, getRootView(), new HttpListener<MyStudyCourseDetailBean>() {
                    @Override
                    public void onSuccess(MyStudyCourseDetailBean bean) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getCourseDetailSuccess(courseId, bean);
                    }

                    @Override
                    public void dataError(int code, String msg) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().showErrorDialog(code, msg);
                        getRootView().getCourseDetailFailed();
                    }

                    // Reporting failure here as well means a dropped connection still reaches the
                    // view, just without a dialog.
                    @Override
                    public void connectError(Throwable e) {
                        if (getRootView() == null) {
                            return;
                        }
                        getRootView().getCourseDetailFailed();
                    }
                }, getCompositeDisposable()));
    }
}
