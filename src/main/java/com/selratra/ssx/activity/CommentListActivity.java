/*
 * Lists the paged comments for one piece of content and lets the user like or unlike each one,
 * open its replies, and post a new top-level comment. The content type and id come from the
 * launching intent ("extra", default 1, and "extra_2", default 0) and are passed with every list
 * and send call. SmartRefreshLayout drives loading: onRefresh resets to page 1, onLoadmore asks
 * for the page after mPageNo, and both the success and failure callbacks stop the indicators
 * through finishLoad. After the presenter reports success, like changes and new comments are
 * applied to the adapter's own items, and the list is not reloaded.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class CommentListActivity extends BaseActivity<CommentListContract.Presenter>
        implements CommentListContract.View, OnRefreshLoadmoreListener {

    private CommentAdapter mAdapter;
    private int mContentType;
    private int mContentId;
    /**
     * This is the last page number reported by a successful load. A later page advances it even
     * when that page is empty: if page 3 comes back empty, mPageNo becomes 3 and the next
     * load-more asks for page 4.
     */
    private int mPageNo;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setText(R.id.tvTitle, R.string.app_comment_list);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());

        // The extras are used without a null check, so the activity must be started with a bundle.
        Bundle bundle = getIntent().getExtras();
        mContentType = bundle.getInt("extra", 1);
        mContentId = bundle.getInt("extra_2", 0);

        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        // The listener is set first so that autoRefresh reaches onRefresh here, which loads page
        // 1.
        smartRefreshLayout.autoRefresh();

        // The empty view stays hidden until the first page answers.
        setViewGone(R.id.flEmptyView);

        setViewsOnClickListener(R.id.ivSend);
    }

    @Override
    protected CommentListContract.Presenter onCreatePresenter() {
        return new CommentListPresenter(this);
    }

    private CommentAdapter getAdapter() {
        if (null == mAdapter) {
            mAdapter = new CommentAdapter(this);
            mAdapter.addChildClickViewIds(R.id.llPraiseNum, R.id.tvReply);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Both ids registered above arrive here, and the clicked view's id picks the
                    // action.
                    int id = view.getId();
                    CommentBean commentBean = mAdapter.getItem(position);
                    if (id == R.id.llPraiseNum) {
                        // The item's current liked flag decides between unlike and like. The like
                        // count changes only in the success callbacks.
                        if (commentBean.getThumbuped()) { // 取消点赞
                            getPresenter().removeThumbUpComment(commentBean);
                        } else { // 点赞
                            getPresenter().thumbUpComment(commentBean);
                        }
                    } else if (id == R.id.tvReply) {
                        // The reply screen receives the comment under "extra" and the content type
                        // and id under "extra_2" and "extra_3".
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra", commentBean);
                        bundle.putInt("extra_2", mContentType);
                        bundle.putInt("extra_3", mContentId);
                        openActivity(ReplyListActivity.class, bundle);
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSend) {
            String sendInfo = getTextById(R.id.etComment);
            // Only empty text is skipped; TextUtils.isEmpty does not trim, so whitespace-only text
            // is still sent.
            if (TextUtils.isEmpty(sendInfo)) {
                return;
            }
            getPresenter().sendComment(mContentType, mContentId, sendInfo, 0, 0);
        }
    }

    @Override
    public void getCommentListSuccess(ArrayList<CommentBean> list, int pageNo) {
        finishLoad();
        // Only an empty first page switches to the empty view. An empty or null later page keeps
        // the list visible and just updates mPageNo.
        if (pageNo == 1 && (null == list || list.isEmpty())) {
            setViewVisible(R.id.flEmptyView);
            setViewGone(R.id.smartRefreshLayout);
        } else {
            setViewGone(R.id.flEmptyView);
            setViewVisible(R.id.smartRefreshLayout);
            mPageNo = pageNo;
            // Page 1 replaces the adapter data and later pages append to it. A null later page
            // adds nothing.
            if (pageNo == 1) {
                getAdapter().setNewInstance(list);
            } else {
                if (null != list) {
                    getAdapter().addData(list);
                }
            }
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void getCommentFailed() {
        finishLoad();
    }

    @Override
    public void thumbUpCommentSuccess(CommentBean commentBean) {
        commentBean.setThumbup(commentBean.getThumbup() + 1);
        commentBean.setThumbuped(true);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void removeThumbUpCommentSuccess(CommentBean commentBean) {
        // The count is clamped so that an unlike at 0 leaves it at 0 instead of -1.
        commentBean.setThumbup(commentBean.getThumbup() > 0 ? commentBean.getThumbup() - 1 : 0);
        commentBean.setThumbuped(false);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void sendCommentSuccess(int id) {
        // The local comment is built from the server-returned id, the text still in the input box
        // and the current user's avatar and name. The text must be read here, before it is cleared
        // below.
        UserBean user = DataManager.Companion.getInstance().getMyInfo();
        CommentBean commentBean = new CommentBean();
        commentBean.setId(id);
        commentBean.setComment(getTextById(R.id.etComment));
        commentBean.setUserHead(user.getHeadpic());
        commentBean.setUserName(user.getName());
        // The time shown is the device's current time formatted locally, not a server value.
        commentBean.setTime(BaseUtils.StaticParams.longToDate3(System.currentTimeMillis()));

        // The new comment goes at the top and the list scrolls there. Since the list now has at
        // least one item, the empty view is hidden.
        getAdapter().addData(0, commentBean);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.scrollToPosition(0);

        setViewGone(R.id.flEmptyView);
        setViewVisible(R.id.smartRefreshLayout);

        setText(R.id.etComment, "");
        hideKeyboard(findViewById(R.id.etComment));
    }

    private void finishLoad() {
        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The indicator runs until the result callback calls finishLoad, so the page is asked for
        // once.
        getPresenter().getCommentList(mContentType, mContentId, mPageNo + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The page is reset before the request, so a later load-more continues from page 2.
        mPageNo = 1;
        getPresenter().getCommentList(mContentType, mContentId, mPageNo);
    }
}
