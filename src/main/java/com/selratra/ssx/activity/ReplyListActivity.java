/*
 * Shows one comment thread: the parent comment from the intent at the top, its replies in a
 * pageable list, and an input box for replying. mReplyComment is the shared state that decides
 * whom a new text answers. It is the same object as mParentComment for a reply to the head, or a
 * list item after that item's reply button is tapped, in which case the input is prefilled with
 * the reply label, the user name and a colon. The text watcher, onClick and sendCommentSuccess
 * each rebuild that same prefix to check or strip it. Paging state lives in mPageNo, which is set
 * from each response.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.CommentBean;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.CommentAdapter;
import com.selratra.ssx.contract.CommentListContract;
import com.selratra.ssx.presenter.CommentListPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

/**
 * 评论、回复列表页
 */
public class ReplyListActivity extends BaseActivity<CommentListContract.Presenter> implements CommentListContract.View, OnRefreshLoadmoreListener {
    private CommentAdapter mAdapter;
    /**
     * mReplyComment is compared with mParentComment by reference (==), not equals, and that
     * identity test decides head reply versus item reply everywhere in this class.
     */
    private CommentBean mParentComment, mReplyComment;
    /**
     * mContentType defaults to 1 and mContentId to 0 when the extras lack them. Both are only
     * forwarded to sendComment.
     */
    private int mPageNo, mContentType, mContentId;

    @Override
    protected CommentListContract.Presenter onCreatePresenter() {
        return new CommentListPresenter<CommentListContract.View>(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply_list;
    }

    @Override
    protected void onCreated(Bundle state) {
        setText(R.id.tvTitle, R.string.app_reply_list);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        Bundle bundle = getIntent().getExtras();
        // The extras must hold a CommentBean under "extra", since the lines below dereference it
        // immediately.
        mParentComment = (CommentBean) bundle.getSerializable("extra");
        mContentType = bundle.getInt("extra_2", 1);
        mContentId = bundle.getInt("extra_3", 0);
        mReplyComment = mParentComment;
        BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar, mParentComment.getUserHead(), findViewById(R.id.ivParentAvatar));
        setText(R.id.tvParentName, mParentComment.getUserName());
        setText(R.id.tvParentComment, mParentComment.getComment());
        setText(R.id.tvParentTime, BaseUtils.StaticParams.transferTime(mParentComment.getTime()));
        setText(R.id.tvParentPraiseNum, String.valueOf(mParentComment.getThumbup()));
        // Example: 0 replies shows only the reply label, while 3 replies shows "3" followed by the
        // label.
        setText(R.id.tvParentReply, new StringBuilder().append(mParentComment.getNumberofreplies() == 0 ? "" : String.valueOf(mParentComment.getNumberofreplies())).append(getString(R.string.app_reply)).toString());
        setImage(R.id.ivParentPraise, mParentComment.getThumbuped() ? R.drawable.app_comment_praise_on : R.drawable.app_comment_praise_off);
        SmartRefreshLayout refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // autoRefresh triggers onRefresh, which loads page 1, so no separate first request is made
        // here.
        refreshLayout.autoRefresh();
        setViewGone(R.id.flEmptyView);
        setViewsOnClickListener(R.id.ivSend, R.id.llParentPraiseNum, R.id.tvParentReply);
        final EditText etComment = findViewById(R.id.etComment);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String commentStr = s.toString();
                if (TextUtils.isEmpty(commentStr))
                    return;
                // When the head is the target there is no prefix to protect, so any text is
                // accepted.
                if (mReplyComment == null || mReplyComment == mParentComment) {
                } else {
                    // If the user damages the prefix of an item reply, the whole input is cleared
                    // and the target falls back to the head. The setText("") call re-enters this
                    // watcher with empty text and returns at the isEmpty check.
                    if (commentStr.startsWith(getString(R.string.app_reply) + mReplyComment.getUserName() + "：")) {

                    } else {
                        etComment.setText("");
                        mReplyComment = mParentComment;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private CommentAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mAdapter.addChildClickViewIds(R.id.llPraiseNum, R.id.tvReply);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    CommentBean item = mAdapter.getItem(position);
                    switch (id) {
                        case R.id.llPraiseNum:
                            // The toggle uses the bean's current flag. The flag and count change
                            // only in the success callbacks, so a failed request leaves the
                            // display as it was.
                            if (item.getThumbuped()) {
                                getPresenter().removeThumbUpComment(item);
                            } else {
                                getPresenter().thumbUpComment(item);
                            }
                            break;
                        case R.id.tvReply:
                            // The target must be set before setText below, because the watcher
                            // checks the new text against mReplyComment and would clear it if the
                            // old target were still set.
                            mReplyComment = item;
                            final EditText etComment = findViewById(R.id.etComment);
                            // The same prefix is built in four places here. Changing its format in
                            // one place alone would make the watcher clear replies or stop the
                            // prefix being stripped.
                            String text = getString(R.string.app_reply) + mReplyComment.getUserName() + "：";
                            etComment.setText(text);
                            // The cursor is placed after the prefix, so typing continues behind
                            // the name.
                            etComment.setSelection(text.length());
                            etComment.setFocusable(true);
                            etComment.setFocusableInTouchMode(true);
                            etComment.requestFocus();
                            showKeyboard(etComment);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ivSend:
                String commentStr = getTextById(R.id.etComment);
                if (TextUtils.isEmpty(commentStr)) {
                    return;
                }
                if (mReplyComment == mParentComment) {
                } else {
                    String replyStr = getString(R.string.app_reply) + mReplyComment.getUserName() + "：";
                    if (commentStr.startsWith(replyStr)) {
                        // Text that is only the prefix sends nothing. Example: an 8-character
                        // prefix with 8 characters of input returns here.
                        if (commentStr.length() == replyStr.length())
                            return;
                        // The prefix is stripped before sending. Text not starting with it is sent
                        // whole, although the watcher normally clears such input first.
                        commentStr = commentStr.substring(replyStr.length());
                    }
                }
                // The thread id is always the head's. The last argument is 0 for a head reply,
                // otherwise the id of the answered item.
                getPresenter().sendComment(mContentType, mContentId, commentStr, mParentComment.getId(), mReplyComment == mParentComment ? 0 : mReplyComment.getId());
                break;
            case R.id.llParentPraiseNum:
                if (mParentComment.getThumbuped()) {
                    getPresenter().removeThumbUpComment(mParentComment);
                } else {
                    getPresenter().thumbUpComment(mParentComment);
                }
                break;
            case R.id.tvParentReply:
                // Switching back to the head clears any item prefix so the next text starts fresh.
                mReplyComment = mParentComment;
                final EditText etComment = findViewById(R.id.etComment);
                etComment.setText("");
                etComment.setFocusable(true);
                etComment.setFocusableInTouchMode(true);
                etComment.requestFocus();
                showKeyboard(etComment);
                break;
            default:
                break;
        }
    }

    @Override
    public void getCommentListSuccess(ArrayList<CommentBean> list, int pageNo) {
        finishLoad();
        // The empty view is shown only when page 1 comes back empty. Example: page 1 empty shows
        // the empty view and returns before mPageNo changes, while page 3 empty just turns
        // load-more off.
        if (pageNo != 1 || (list != null && !list.isEmpty())) {
            setViewGone(R.id.flEmptyView);
            setViewVisible(R.id.smartRefreshLayout);
        } else {
            setViewVisible(R.id.flEmptyView);
            setViewGone(R.id.smartRefreshLayout);
            return;
        }
        // mPageNo follows the page reported by the response, so load-more builds on the last page
        // actually received.
        mPageNo = pageNo;
        SmartRefreshLayout refreshLayout = findViewById(R.id.smartRefreshLayout);
        if (mPageNo == 1) {
            // Page 1 replaces the list, which also covers a pull to refresh after replies were
            // added.
            getAdapter().setNewInstance(list);
            refreshLayout.setEnableLoadmore(true);
        } else {
            if (list == null || list.isEmpty()) {
                refreshLayout.setEnableLoadmore(false);
            } else {
                getAdapter().addData(list);
                refreshLayout.setEnableLoadmore(true);
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void getCommentFailed() {
        // A failure only stops the indicators. mPageNo is unchanged, so the next load-more asks
        // for the same page again.
        finishLoad();
    }

    @Override
    public void thumbUpCommentSuccess(CommentBean bean) {
        // The count is adjusted locally after the server accepts, not re-fetched. The head is not
        // in the adapter, so its icon and count are updated directly.
        bean.setThumbup(bean.getThumbup() + 1);
        bean.setThumbuped(true);
        if (mParentComment == bean) {
            setImage(R.id.ivParentPraise, mParentComment.getThumbuped() ? R.drawable.app_comment_praise_on : R.drawable.app_comment_praise_off);
            setText(R.id.tvParentPraiseNum, String.valueOf(mParentComment.getThumbup()));
        } else {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void removeThumbUpCommentSuccess(CommentBean bean) {
        // The count is kept at 0 or above, so a stale count cannot go negative.
        bean.setThumbup(bean.getThumbup() > 0 ? bean.getThumbup() - 1 : 0);
        bean.setThumbuped(false);
        // Only the head needs direct view updates. Items live in the adapter and are redrawn by
        // notifying it.
        if (mParentComment == bean) {
            setImage(R.id.ivParentPraise, mParentComment.getThumbuped() ? R.drawable.app_comment_praise_on : R.drawable.app_comment_praise_off);
            setText(R.id.tvParentPraiseNum, String.valueOf(mParentComment.getThumbup()));
        } else {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void sendCommentSuccess(int id) {
        // The sent comment is built locally from the returned id and the current user's info
        // rather than reloaded from the server.
        UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
        CommentBean commentBean = new CommentBean();
        commentBean.setId(id);
        commentBean.setUserHead(userBean.getHeadpic());
        commentBean.setUserName(userBean.getName());
        commentBean.setTime(BaseUtils.StaticParams.longToDate3(System.currentTimeMillis()));
        // The input is read before it is cleared further down, since the shown text comes from it.
        String commentStr = getTextById(R.id.etComment);
        if (mReplyComment != mParentComment) {
            String replyStr = getString(R.string.app_reply) + mReplyComment.getUserName() + "：";
            // The prefix is stripped the same way as in onClick, so the local copy shows what was
            // sent.
            if (commentStr.startsWith(replyStr)) {
                commentStr = commentStr.substring(replyStr.length());
            }
            // Reply-to fields are filled only for item replies, from the answered comment's user
            // and text.
            commentBean.setReplayUserName(mReplyComment.getUserName());
            commentBean.setReplayUserId(mReplyComment.getUserId());
            commentBean.setReplayText(mReplyComment.getComment());
        }
        commentBean.setComment(commentStr);
        // The reply is sent, so the next text goes to the thread head again.
        mReplyComment = mParentComment;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        setViewGone(R.id.flEmptyView);
        setViewVisible(R.id.smartRefreshLayout);
        // The new comment is inserted at the top and the list is scrolled to it. Its list is shown
        // even if the empty view was visible.
        getAdapter().addData(0, commentBean);
        setText(R.id.etComment, "");
        hideKeyboard(findViewById(R.id.etComment));
        recyclerView.scrollToPosition(0);
    }

    /**
     * Both indicators are stopped because either a refresh or a load-more may have started the
     * request.
     */
    private void finishLoad() {
        SmartRefreshLayout refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Requests the page after the last one received. mPageNo itself changes only when the
        // response arrives, and the indicator runs until then, so the page is asked for once.
        getPresenter().getReplyList(mParentComment.getId(), mPageNo + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The page is reset before the request, and the list is replaced when the page 1 response
        // arrives.
        mPageNo = 1;
        getPresenter().getReplyList(mParentComment.getId(), mPageNo);
    }
}
