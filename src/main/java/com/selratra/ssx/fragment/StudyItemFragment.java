/*
 * Shows one course's study detail: a left list of the course's top-level items, a right list with
 * the sub items of the selected left item, and a progress ring, progress text, study time and a
 * count. setCourseBean fills both lists from the CourseBean's own sub tree and asks the presenter
 * for the course detail. getCourseDetailSuccess caches that detail in mDetail, and resetView
 * redraws everything from it. mDetail and mCourseId are shared by setCourseBean, the callbacks and
 * pull-to-refresh, which requests the detail for mCourseId again.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.bean.CourseBean;
import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.view.CircularProgressView;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.CourseLeftAdapter;
import com.selratra.ssx.adapter.CourseRightAdapter;
import com.selratra.ssx.contract.StudyItemContract;
import com.selratra.ssx.presenter.StudyItemPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 *
 * 类描述：课程学习详情Fragment
 */
public class StudyItemFragment extends BaseFragment<StudyItemContract.Presenter> implements StudyItemContract.View, OnRefreshListener {
    private CourseLeftAdapter mCourseLeftAdapter;
    private CourseRightAdapter mCourseRightAdapter;
    /**
     * Null until the first getCourseDetailSuccess, and again once another course is handed in.
     * While null, the lists come from the CourseBean's own sub tree. Once set, they come from the
     * fetched detail.
     */
    private MyStudyCourseDetailBean mDetail;
    /**
     * Id of the course last passed to setCourseBean. It stays at the int default 0 until then, so
     * a refresh or a getMyStudyCourseDetail call before any course is set requests id 0.
     */
    private int mCourseId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study_item;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected StudyItemContract.Presenter onCreatePresenter() {
        return new StudyItemPresenter(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        RecyclerView leftRecyclerView = view.findViewById(R.id.leftRecyclerView);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(getActivity());
        leftLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        getCourseLeftAdapter().onAttachedToRecyclerView(leftRecyclerView);
        leftRecyclerView.setAdapter(getCourseLeftAdapter());

        RecyclerView rightRecyclerView = view.findViewById(R.id.rightRecyclerView);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(getActivity());
        rightLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        getCourseRightAdapter().onAttachedToRecyclerView(rightRecyclerView);
        rightRecyclerView.setAdapter(getCourseRightAdapter());

        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(this);

        // The adapters are fields and outlive the view, but the progress and time views are new,
        // so a detail cached before the view was recreated is drawn again here.
        if (mDetail != null) {
            resetView();
        }
    }

    private CourseLeftAdapter getCourseLeftAdapter() {
        if (mCourseLeftAdapter == null) {
            mCourseLeftAdapter = new CourseLeftAdapter(getActivity());
            mCourseLeftAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Tapping a left item marks it and swaps the right list for that item's sub
                    // list. For example, tapping position 2 shows the sub items of the third left
                    // entry.
                    mCourseLeftAdapter.setSelectIndex(position);
                    getCourseRightAdapter().setNewInstance(mCourseLeftAdapter.getItem(position).getSub());
                    getCourseRightAdapter().notifyDataSetChanged();
                }
            });
        }

        return mCourseLeftAdapter;
    }

    private CourseRightAdapter getCourseRightAdapter() {
        if (mCourseRightAdapter == null) {
            mCourseRightAdapter = new CourseRightAdapter(getActivity());

        }

        return mCourseRightAdapter;
    }

    /**
     * Ignored while the fragment has no view, including mCourseId. Before a detail of this course
     * is cached, the course's own sub tree is shown while the detail is requested. After that, this
     * only redraws from the cached detail and the passed sub tree is not used.
     */
    public void setCourseBean(CourseBean courseBean) {
        if (getView() == null) return;
        // A different id drops the cached detail. With a detail cached for course 5, passing
        // course 7 clears it and starts a new request, while passing 5 again only redraws.
        if (mCourseId != courseBean.getId()) mDetail = null;
        mCourseId = courseBean.getId();
        if (mDetail == null) {
            getPresenter().getCourseDetail(courseBean.getId());
            getCourseLeftAdapter().setNewInstance(courseBean.getSub());
            getCourseLeftAdapter().setSelectIndex(0);
            // When there are no sub items the right list is not replaced and keeps what it showed
            // before.
            if (courseBean.getSub() != null && !courseBean.getSub().isEmpty()) {
                getCourseRightAdapter().setNewInstance(courseBean.getSub().get(0).getSub());
            }
        } else {
            resetView();
        }
    }

    private void resetView() {
        if (getView() == null) return;
        getCourseLeftAdapter().setNewInstance(mDetail.getList());
        getCourseLeftAdapter().setSelectIndex(0);
        if (mDetail.getList() != null && !mDetail.getList().isEmpty()) {
            getCourseRightAdapter().setNewInstance(mDetail.getList().get(0).getSub());
        }

        CircularProgressView progressView = getView().findViewById(R.id.correct_progress);
        // The ring takes an int, so 0.5 is added before the cast to round a non-negative fraction
        // to the nearest whole number, e.g. 42.6 becomes 43. The text below shows the value
        // unrounded.
        progressView.setProgress((int) (mDetail.getProgress() + 0.5), 500);
        setText(R.id.tvProgressRate, String.valueOf(mDetail.getProgress()));

        // Duration is read as seconds and shown in one truncated unit. 0 shows 0 with the hour
        // unit, 7300 gives 2 hours, 3600 is not over 3600 and gives 60 minutes, 90 gives 1 minute,
        // and 45 or any negative value shows as seconds.
        if (mDetail.getDuration() == 0) { // 0小时
            setText(R.id.tvTime, String.valueOf(mDetail.getDuration()));
            setText(R.id.tvTimeUnit, getString(R.string.app_h));
        } else if (mDetail.getDuration() > 60 * 60) { // 小时
            setText(R.id.tvTime, String.valueOf(mDetail.getDuration() / (60 * 60)));
            setText(R.id.tvTimeUnit, getString(R.string.app_h));
        } else if (mDetail.getDuration() > 60) { // 分种
            setText(R.id.tvTime, String.valueOf(mDetail.getDuration() / 60));
            setText(R.id.tvTimeUnit, getString(R.string.app_m));
        } else { // 秒
            setText(R.id.tvTime, String.valueOf(mDetail.getDuration()));
            setText(R.id.tvTimeUnit, getString(R.string.app_s));
        }

        setText(R.id.tvNum, String.valueOf(mDetail.getTimes()));
    }

    @Override
    public void getCourseDetailSuccess(int courseId, MyStudyCourseDetailBean detail) {
        // Caching the detail lets later setCourseBean calls for the same id redraw without a
        // request. The courseId argument is not read.
        mDetail = detail;
        resetView();
        finishRefresh();
    }

    public MyStudyCourseDetailBean getMyStudyCourseDetail() {
        // With nothing cached, this starts a request and still returns null, and the detail
        // arrives later through getCourseDetailSuccess. The presenter check covers calls made
        // before the presenter exists.
        if (mDetail == null && getPresenter() != null) {
            getPresenter().getCourseDetail(mCourseId);
        }
        return mDetail;
    }

    @Override
    public void getCourseDetailFailed() {
        finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Fetches again even when a detail is cached, and a success overwrites it.
        getPresenter().getCourseDetail(mCourseId);
    }

    private void finishRefresh() {
        // Runs from both request callbacks, so the layout is only looked up while a view exists.
        if (getView() == null) return;
        SmartRefreshLayout smartRefreshLayout = getView().findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.finishRefresh();
    }
}
