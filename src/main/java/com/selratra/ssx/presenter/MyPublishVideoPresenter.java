/*
 * Requests pages of videos through myPublishVideoList and deletes single videos, passing each
 * result to the view. Both requests go through the shared HttpMethods instance. Each uses an
 * HttpObserver that holds the view and the presenter's composite disposable. Every listener
 * returns early once getRootView() is null, so a reply that arrives after the view is released is
 * dropped. Server errors become an error dialog, and connection errors are ignored.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.VideoBean;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.MyPublishVideoContract;

import java.util.ArrayList;

/**
 * The success calls below cast getRootView() to MyPublishVideoContract.View, because
 * getMyPublishVideosSuccess and deleteVideoSuccess are reached only through that contract's View.
 */
public class MyPublishVideoPresenter extends CourseVideoListPresenter<MyPublishVideoContract.View> implements MyPublishVideoContract.Presenter {

    public MyPublishVideoPresenter(MyPublishVideoContract.View rootView) {
        super(rootView);
    }

    /**
     * pageNo is sent unchanged and comes back with the list, so the view knows which page a reply
     * fills; for example, a request for page 2 arrives as getMyPublishVideosSuccess(2, list).
     */
    @Override
    public void getMyPublishVideos(int pageNo) {
        HttpMethods.Companion.getInstance().myPublishVideoList(pageNo, new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<VideoBean>>() {
            @Override
            public void onSuccess(ArrayList<VideoBean> list) {
                if (getRootView() == null) {
                    return;
                }
                ((MyPublishVideoContract.View) getRootView()).getMyPublishVideosSuccess(pageNo, list);
            }

            @Override
            public void dataError(int code, String msg) {
                if (getRootView() == null) {
                    return;
                }
                getRootView().showErrorDialog(code, msg);
            }

            // A connection failure reaches the view in no form, neither as a dialog nor as a
            // success call.
            @Override
            public void connectError(Throwable e) {
            }
        }, getCompositeDisposable()));
    }

    @Override
    public void deleteVideo(VideoBean videoBean) {
        // This observer omits the leading false flag that the list request passes, so
        // HttpObserver's default applies. The response body is ignored and the view gets back the
        // same videoBean passed in.
        HttpMethods.Companion.getInstance().deleteVideo(videoBean.getId(),//删除视频
                new HttpObserver<>(getRootView(), new HttpListener<Object>() {
                    // The response value is ignored; the view learns which video was deleted only
                    // from the videoBean captured from the caller.
                    @Override
                    public void onSuccess(Object result) {
                        if (getRootView() == null) {
                            return;
                        }
                        ((MyPublishVideoContract.View) getRootView()).deleteVideoSuccess(videoBean);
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
                    }
                }, getCompositeDisposable()));
    }
}
