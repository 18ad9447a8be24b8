/*
 * Drives a paged comment list for one piece of content, the replies under one comment, adding and
 * removing a thumbs-up on a comment, and posting a comment. Both list requests deliver into the
 * same getCommentListSuccess along with the requested page number, so the view handles comments
 * and replies through one path. A failed list request calls getCommentFailed, and a data error
 * also gets an error dialog. The other requests only show data errors. Every listener checks
 * getRootView() for null before calling the view.
 */
package com.selratra.ssx.presenter;

import com.common.lib.bean.CommentBean;
import com.common.lib.mvp.BasePresenter;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.contract.CommentListContract;

import java.util.ArrayList;

public class CommentListPresenter<V extends CommentListContract.View> extends BasePresenter<CommentListContract.View> implements CommentListContract.Presenter {
    public CommentListPresenter(CommentListContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getCommentList(int contentType, final int contentId, final int pageNo) {
        HttpMethods.Companion.getInstance().commentList(contentType, contentId, pageNo,
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<CommentBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CommentBean> beans) {
                        if (getRootView() == null) return;
                        getRootView().getCommentListSuccess(beans, pageNo);
                    }

                    @Override
                    public void dataError(int httpCode, String msg) {
                        if (getRootView() == null) return;
                        // getCommentFailed runs first and then the dialog is shown. A connection
                        // error below only calls getCommentFailed.
                        getRootView().getCommentFailed();
                        getRootView().showErrorDialog(httpCode, msg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                        if (getRootView() == null) return;
                        getRootView().getCommentFailed();
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void getReplyList(int commentId, final int pageNo) {
        // Same flow as getCommentList, keyed by the parent comment id instead of the content type
        // and id.
        HttpMethods.Companion.getInstance().replyList(commentId, pageNo,
                new HttpObserver<>(false, getRootView(), new HttpListener<ArrayList<CommentBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CommentBean> beans) {
                        if (getRootView() == null) return;
                        getRootView().getCommentListSuccess(beans, pageNo);
                    }

                    @Override
                    public void dataError(int httpCode, String msg) {
                        if (getRootView() == null) return;
                        getRootView().getCommentFailed();
                        getRootView().showErrorDialog(httpCode, msg);
                    }

                    @Override
                    public void connectError(Throwable e) {
                        if (getRootView() == null) return;
                        getRootView().getCommentFailed();
                    }
                }, getCompositeDisposable()));
    }

    @Override
    public void thumbUpComment(CommentBean commentBean) {
        // The first argument to thumbUp is the fixed value 0, and the id comes from the bean. The
        // listener captures the bean and hands the same object back on success.
        HttpMethods.Companion.getInstance().thumbUp(0, commentBean.getId(), new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (getRootView() == null) return;
                getRootView().thumbUpCommentSuccess(commentBean);
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }

    @Override
    public void removeThumbUpComment(CommentBean commentBean) {
        // Mirrors thumbUpComment using removeThumbUp, with the same fixed 0, and returns the same
        // bean on success.
        HttpMethods.Companion.getInstance().removeThumbUp(0, commentBean.getId(), new HttpObserver<>(false, getRootView(), new HttpListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (getRootView() == null) return;
                getRootView().removeThumbUpCommentSuccess(commentBean);
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }

    /**
     * parentId and replyId are passed through unchanged. Success returns the new comment's id.
     */
    @Override
    public void sendComment(int contentType, int contentId, String content, int parentId, int replyId) {
        // content goes to HttpMethods unchanged, including an empty string. The new id arrives as
        // an Integer and is passed to the view as received.
        HttpMethods.Companion.getInstance().comment(contentType, contentId, content, parentId, replyId, new HttpObserver<>(false, getRootView(), new HttpListener<Integer>() {
            @Override
            public void onSuccess(Integer commentId) {
                if (getRootView() == null) return;
                getRootView().sendCommentSuccess(commentId);
            }

            @Override
            public void dataError(int httpCode, String msg) {
                if (getRootView() == null) return;
                getRootView().showErrorDialog(httpCode, msg);
            }

            @Override
            public void connectError(Throwable e) {

            }
        }, getCompositeDisposable()));
    }
}
