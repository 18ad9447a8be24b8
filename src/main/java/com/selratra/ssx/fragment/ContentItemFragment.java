/*
 * Shows one piece of course content as a web page with its comments underneath, and lets the user
 * page through, like, reply to and post comments. The web page load and the page-1 comment request
 * start together in initView, and either may finish first. Comments are only put on screen once
 * the page has finished: a page-1 result that arrives early is parked in mCommentList, and
 * onPageFinished hands it to the adapter. The list views, the send button and pull-to-refresh or
 * load-more stay hidden or disabled until the page finishes. Presenter callbacks return early once
 * the fragment's view is gone.
 */
package com.selratra.ssx.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.CommentBean;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.UserBean;
import com.common.lib.dialog.MyDialogFragment;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.DensityUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.CommentListActivity;
import com.selratra.ssx.adapter.CommentAdapter;
import com.selratra.ssx.contract.CommentListContract;
import com.selratra.ssx.presenter.CommentListPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class ContentItemFragment extends BaseFragment<CommentListContract.Presenter>
        implements CommentListContract.View, OnRefreshLoadmoreListener {

    /**
     * Content shown by this page, read from the arguments in onCreate; its loaded flag decides
     * whether a page-1 comment result goes straight to the adapter or waits for onPageFinished.
     */
    private CourseContentBean mContent;
    /**
     * Comments gathered so far, null until page 1 arrives; later pages are appended to this same
     * list.
     */
    private ArrayList<CommentBean> mCommentList;
    private CommentAdapter mCommonAdapter;
    /**
     * Page number last reported by the presenter; load more asks for the page after it.
     */
    private int mPageNo;
    private MyDialogFragment mCommentDialog;
    /**
     * Trimmed text from the last send tap, reused by sendCommentSuccess to build the new comment
     * locally, because that callback only returns the new id.
     */
    private String mSendComment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the content under "extra", as newInstance puts it; without
        // arguments getArguments() returns null and this line throws.
        mContent = (CourseContentBean) getArguments().getSerializable("extra");
    }

    /**
     * Sets up the web view with JavaScript on and zoom off, starts loading the content's web
     * address, and wires the callbacks that drive the progress bar, the loaded flag and the
     * comment display.
     */
    private void resetView(View view) {
        WebView webView = view.findViewById(R.id.webView);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(mContent.getWebcontent());
        // Decides per touch whether the web view keeps the gesture or lets its scrolling parents
        // take it; only ACTION_DOWN changes the choice, and the rest of the gesture follows it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Rect r =new Rect();
                view.getLocalVisibleRect(r);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The web view keeps the gesture only when its top edge is on screen and the
                    // press lands within its top 162 dp (converted to pixels); a press lower down,
                    // or one made while the top is scrolled away, lets the parent layouts
                    // intercept.
                    if (r.top == 0 &&
                            event.getY() >= 0 &&
                            event.getY() < DensityUtil.dip2px(getActivity(), 162)) {
                        webView.requestDisallowInterceptTouchEvent(true);
                    } else {
                        webView.requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event to the web view's own handling, so scrolling
                // and links still work.
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page callbacks can arrive after the fragment's view has been destroyed, so each
                // one stops here when there is no view.
                if (getView() == null) {
                    return;
                }
                ((SmartRefreshLayout) (getView().findViewById(R.id.smartRefreshLayout)))
                        .setEnableRefresh(true);
                ((SmartRefreshLayout) (getView().findViewById(R.id.smartRefreshLayout)))
                        .setEnableLoadmore(true);
                progressBar.setVisibility(View.INVISIBLE);
                // The loaded flag must be set before the comments are handed over, because
                // getCommentListSuccess checks it; the cast on the next line requires the host
                // activity to be AITeachActivity.
                mContent.setLoaded(true);
                ((AITeachActivity) getActivity()).loadFinish(mContent);
                setViewVisible(R.id.recyclerView, R.id.tvSendComment, R.id.ll);
                // If page 1 has not arrived yet, a fresh request is made and getCommentListSuccess
                // fills the list, since the content now counts as loaded. Otherwise the comments
                // that came in early are shown now.
                if (mCommentList == null) {
                    getPresenter().getCommentList(1, mContent.getId(), 1);
                } else {
                    getCommonAdapter().setNewInstance(mCommentList);
                    getCommonAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (getView() == null) {
                    return;
                }
                // Each new load resets the bar to 0 of 100 and clears the loaded flag, so comment
                // results that arrive during a reload are stored but not shown.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                mContent.setLoaded(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (getView() == null) {
                    return;
                }
                // newProgress runs from 0 to 100, matching the maximum set in onPageStarted.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected CommentListContract.Presenter onCreatePresenter() {
        return new CommentListPresenter<>(this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Starts the page load before the comment request, so both run at once; the comment views
        // are hidden and refresh is disabled until onPageFinished undoes both.
        resetView(rootView);
        setViewsOnClickListener(R.id.tvMore, R.id.tvSendComment);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getCommonAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getCommonAdapter());
        mPageNo = 1;
        getPresenter().getCommentList(1, mContent.getId(), mPageNo);
        setViewGone(R.id.recyclerView, R.id.tvSendComment, R.id.ll);
        SmartRefreshLayout smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    public void getCommentFailed() {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvMore) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra", 1);
            bundle.putInt("extra_2", mContent.getId());
            // Opens the full comment list for this content, passing 1 and the content id, the same
            // values the tvReply action in the adapter passes.
            openActivity(CommentListActivity.class, bundle);

        } else if (viewId == R.id.tvSendComment) {
            showEditCommentDialog();

        }
    }

    // 弹出编辑评论框
    public void showEditCommentDialog() {
        // Each call builds a new dialog and replaces mCommentDialog, which sendCommentSuccess
        // later dismisses.
        mCommentDialog = new MyDialogFragment(R.layout.layout_send_comment_dialog);
        mCommentDialog.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {

            @Override
            public void initView(View view) {
                mCommentDialog.setDialogViewsOnClickListener(view, R.id.llParent, R.id.ivSendComment);
                View llComment = view.findViewById(R.id.llComment);
                llComment.setFocusable(true);
                llComment.setFocusableInTouchMode(true);
                // 延迟弹出键盘
                llComment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showKeyboard(view.findViewById(R.id.etComment));
                    }
                }, 200);
            }

            @Override
            public void onViewClick(int viewId) {
                if (viewId == R.id.ivSendComment) {
                    mSendComment = ((EditText) (mCommentDialog.getView().findViewById(R.id.etComment))).
                            getText().toString().trim();
                    // A blank or whitespace-only comment sends nothing and leaves the dialog open.
                    if (TextUtils.isEmpty(mSendComment)) {
                        return;
                    }
                    getPresenter().sendComment(1, mContent.getId(), mSendComment, 0, 0);

                }
            }
        });
        mCommentDialog.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Creates the fragment with the content stored under "extra", the key onCreate reads back.
     */
    public static ContentItemFragment newInstance(CourseContentBean content) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", content);
        ContentItemFragment fragment = new ContentItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private CommentAdapter getCommonAdapter() {
        // The adapter is built once on first use and then reused, so both initView and the
        // callbacks work with the same list and listeners.
        if (mCommonAdapter == null) {
            mCommonAdapter = new CommentAdapter(getActivity());
            mCommonAdapter.addChildClickViewIds(R.id.llPraiseNum, R.id.tvReply);
            mCommonAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int viewId = view.getId();
                    CommentBean comment = mCommonAdapter.getItem(position);
                    if (viewId == R.id.llPraiseNum) {
                        // The like button toggles: a liked comment asks for an unlike, any other
                        // asks for a like, and the count changes only when the presenter reports
                        // success.
                        if (comment.getThumbuped()) {
                            getPresenter().removeThumbUpComment(comment);
                        } else {
                            getPresenter().thumbUpComment(comment);
                        }

                    } else if (viewId == R.id.tvReply) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra", 1);
                        bundle.putInt("extra_2", mContent.getId());
                        openActivity(CommentListActivity.class, bundle);

                    }
                }
            });
        }
        return mCommonAdapter;
    }

    @Override
    public void getCommentListSuccess(ArrayList<CommentBean> comments, int pageNo) {
        if (getView() == null) {
            return;
        }
        // The returned page number is stored even when that page is empty, so after page 2 comes
        // back the next load more asks for page 3.
        mPageNo = pageNo;
        if (mPageNo == 1) {
            mCommentList = comments;
            // Until the page has finished, page 1 is only stored; onPageFinished shows it later.
            if (mContent.isLoaded()) {
                getCommonAdapter().setNewInstance(comments);
                getCommonAdapter().notifyDataSetChanged();
            }
        } else {
            // A null later page adds nothing. The adapter was handed mCommentList itself, so the
            // page is added to that list once and the adapter is told.
            if (comments != null) {
                if (mCommentList == null) {
                    mCommentList = new ArrayList<>();
                }
                mCommentList.addAll(comments);
                getCommonAdapter().notifyDataSetChanged();
            }
        }
        SmartRefreshLayout smartRefreshLayout = getView().findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
        // An empty or null page turns load more off; a pull-to-refresh whose page 1 has comments
        // turns it back on.
        smartRefreshLayout.setEnableLoadmore(!(
                (comments == null || comments.isEmpty())));
    }

    @Override
    public void thumbUpCommentSuccess(CommentBean comment) {
        if (getView() == null) {
            return;
        }
        // The bean inside the adapter is changed directly and the whole list is redrawn, with no
        // reload.
        comment.setThumbup(comment.getThumbup() + 1);
        comment.setThumbuped(true);
        getCommonAdapter().notifyDataSetChanged();
    }

    @Override
    public void removeThumbUpCommentSuccess(CommentBean comment) {
        if (getView() == null) {
            return;
        }
        // The count is clamped at zero: 3 becomes 2, and 0 stays 0.
        comment.setThumbup(comment.getThumbup() > 0 ? comment.getThumbup() - 1 : 0);
        comment.setThumbuped(false);
        getCommonAdapter().notifyDataSetChanged();
    }

    @Override
    public void sendCommentSuccess(int newId) {
        if (getView() == null) {
            return;
        }
        // Builds the new comment locally from the saved text, the stored user's name and picture,
        // and the current time, instead of reloading the list.
        UserBean user = DataManager.Companion.getInstance().getMyInfo();
        CommentBean comment = new CommentBean();
        comment.setId(newId);
        comment.setComment(mSendComment);
        comment.setUserHead(user.getHeadpic());
        comment.setUserName(user.getName());
        comment.setTime(BaseUtils.StaticParams.longToDate3(System.currentTimeMillis()));
        // Puts the comment at the top of the list and scrolls there so the user sees it.
        getCommonAdapter().addData(0, comment);
        ((RecyclerView) getView().findViewById(R.id.recyclerView)).scrollToPosition(0);
        hideKeyboard();
        // mCommentDialog is set, because a send can only start from the dialog created in
        // showEditCommentDialog.
        mCommentDialog.dismiss();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Asks for the page after the last one reported; getCommentListSuccess appends it and ends
        // the load-more animation.
        getPresenter().getCommentList(1,
                mContent.getId(), mPageNo + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets to page 1, so the list is replaced rather than appended to.
        mPageNo = 1;
        getPresenter().getCommentList(1, mContent.getId(), mPageNo);
    }
}
