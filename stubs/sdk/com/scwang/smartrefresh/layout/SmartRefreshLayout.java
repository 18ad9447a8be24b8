// A stand-in for the SmartRefreshLayout SDK (1.0.x API) written for this project: a plain
// pull-to-refresh / load-more frame around one content view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A pull down past the threshold (or autoRefresh) calls onRefresh; a pull up at the end, or a
 * list scrolled to its end, calls onLoadmore. Each stays in progress until its finish call.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<RecyclerView> mWatched = Collections.newSetFromMap(new WeakHashMap<>());
    private final int mSlop;
    private final float mThreshold;
    private OnRefreshListener mRefreshListener;
    private OnRefreshLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPull;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && !rv.canScrollVertically(1)) {
                mMain.post(SmartRefreshLayout.this::startLoadmore);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void autoRefresh() {
        mMain.post(this::startRefresh);
    }

    /**
     * Only clears the flag, with no header to close, unlike the library, whose finishRefresh also
     * animates its refresh header away.
     */
    public void finishRefresh() {
        mRefreshing = false;
    }

    public void finishLoadmore() {
        mLoading = false;
    }

    private void startRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) return;
        mRefreshing = true;
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        if (!mEnableLoadmore || mLoading || mRefreshing || mLoadmoreListener == null) return;
        mLoading = true;
        mLoadmoreListener.onLoadmore(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        watch(this);
    }

    /** Adds the end-of-list listener to each vertical list inside the content once. */
    private void watch(View v) {
        if (v instanceof RecyclerView) {
            if (mWatched.add((RecyclerView) v)) ((RecyclerView) v).addOnScrollListener(mScrollListener);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) watch(group.getChildAt(i));
        }
    }

    /** True when a shown part of the content can still scroll in this direction. */
    private static boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) return true;
        if (!(v instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) v;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isShown() && child.getGlobalVisibleRect(new Rect()) && canScroll(child, direction)) {
                return true;
            }
        }
        return false;
    }

    private void decidePull(float dy) {
        if (dy > mSlop && mEnableRefresh && !mRefreshing && !canScroll(this, -1)) {
            mPull = 1;
        } else if (dy < -mSlop && mEnableLoadmore && !mLoading && !canScroll(this, 1)) {
            mPull = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
            decidePull(ev.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) decidePull(dy);
                // The content only slides by half the drag, and no header or footer view is drawn,
                // unlike the library, which shows them while pulling.
                if (mPull != 0 && content != null) content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && mPull == 1 && dy >= mThreshold) startRefresh();
                if (released && mPull == -1 && -dy >= mThreshold) startLoadmore();
                mPull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
