/*
 * Comment-thread contract: it pages top-level comments per type and target, pages replies per
 * comment, posts a comment addressed by parent and reply ids, and toggles likes. Callbacks return
 * the posted comment id, the liked bean, or the list with its page index; getCommentFailed signals
 * a failed load.
 */
package com.selratra.ssx.contract;

import com.common.lib.bean.CommentBean;
import com.common.lib.mvp.IPresenter;
import com.common.lib.mvp.IView;

import java.util.ArrayList;

public interface CommentListContract {
    interface Presenter extends IPresenter {
        void getCommentList(int type, int targetId, int pageIndex);

        void sendComment(int type, int targetId, String content, int parentId, int replyId);

        void getReplyList(int commentId, int pageIndex);

        void thumbUpComment(CommentBean bean);

        void removeThumbUpComment(CommentBean bean);
    }

    interface View extends IView {
        void getCommentFailed();

        void getCommentListSuccess(ArrayList<CommentBean> commentBeanArrayList, int pageIndex);

        void sendCommentSuccess(int commentId);

        void thumbUpCommentSuccess(CommentBean bean);

        void removeThumbUpCommentSuccess(CommentBean bean);
    }
}
