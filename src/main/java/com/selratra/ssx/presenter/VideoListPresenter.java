/*
 * Sends like, unlike and study-time requests and relays their results to the view. Like and unlike
 * send the fixed value 1 with the video id. On success they hand back the same VideoBean that was
 * passed in, so the view can update that item without reading the response. Each observer is built
 * with false as its first argument and with the presenter's composite disposable. Like and unlike
 * data errors open the error dialog. Study-time submission reports only success and makes no view
 * call on a data error.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.VideoBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.VideoListContract;

public class VideoListPresenter extends BasePresenter<VideoListContract.View>
    implements VideoListContract.Presenter {

  public VideoListPresenter(VideoListContract.View rootView) {
    super(rootView);
  }

  @Override
  public void thumbUpVideo(final VideoBean videoBean) {
    HttpMethods.Companion.getInstance().thumbUp(1, videoBean.getId(),
        new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
          @Override
          public void onSuccess(Object o) {
            if (getRootView() == null) {
              return;
            }
            getRootView().thumbUpVideoSuccess(videoBean);
          }

          @Override
          public void connectError(Throwable throwable) {

          }

          @Override
          public void dataError(int code, String msg) {
            if (getRootView() == null) {
              return;
            }
            getRootView().showErrorDialog(code, msg);
          }
        }, getCompositeDisposable()));
  }

  @Override
  public void removeThumbUpVideo(final VideoBean videoBean) {
    HttpMethods.Companion.getInstance().removeThumbUp(1, videoBean.getId(),
        new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
          @Override
          public void onSuccess(Object o) {
            if (getRootView() == null) {
              return;
            }
            getRootView().removeThumbUpVideoSuccess(videoBean);
          }

          @Override
          public void connectError(Throwable throwable) {

          }

          @Override
          public void dataError(int code, String msg) {
            if (getRootView() == null) {
              return;
            }
            getRootView().showErrorDialog(code, msg);
          }
        }, getCompositeDisposable()));
  }

  @Override
  public void commitStudyTime(int id, int studyTime) {
    HttpMethods.Companion.getInstance().commitStudyTime(id, studyTime,
        new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
          @Override
          public void onSuccess(Object o) {
            if (getRootView() == null) {
              return;
            }
            getRootView().commitStudyTimeSuccess();
          }

          @Override
          public void connectError(Throwable throwable) {

          }

          @Override
          public void dataError(int code, String msg) {

          }
        }, getCompositeDisposable()));
  }
}
