/*
 * Shows colleges as a horizontal tab strip that stays in step with a ViewPager holding one
 * video-list page per college, with pull-to-refresh and load-more. The college list comes from the
 * DataManager cache at start or from the presenter's getFirstPageVideos. Its success callback
 * caches the list, rebuilds the tabs and calls resetViewPager. mSelectIndex is the selection
 * shared by tab clicks, page swipes, resetView and onLoadmore. resetView pushes the selected
 * college's videos into its page and ends any refresh or load. getVideosSuccess appends a later
 * page to the matching college and advances its page number.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.bean.CollegeBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.SearchActivity;
import com.selratra.ssx.adapter.SelectHorTypeAdapter;
import com.selratra.ssx.contract.HomeContract;
import com.selratra.ssx.presenter.HomePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment<HomeContract.Presenter> implements HomeContract.View, OnRefreshLoadmoreListener {

    @Override
    protected HomeContract.Presenter onCreatePresenter() {
        return new HomePresenter(this);
    }

    private SelectHorTypeAdapter mHorAdapter;

    /**
     * Colleges in tab order: entry i matches tab i, pager page i and mFragmentList entry i. Null
     * until a list is cached or loaded.
     */
    private ArrayList<CollegeBean> mCollegeBeanList;

    /**
     * One page fragment per college. resetViewPager grows this list but never shrinks it, so it
     * can hold more entries than there are colleges.
     */
    private ArrayList<CourseVideoListFragment> mFragmentList;

    /**
     * Selected college index, shared by the tab strip, the pager and load-more. resetViewPager
     * clamps it to the college count.
     */
    private int mSelectIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setTopStatusBarStyle(view);

        RecyclerView horRecyclerView = view.findViewById(R.id.horRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horRecyclerView.setLayoutManager(linearLayoutManager);
        getHorAdapter().onAttachedToRecyclerView(horRecyclerView);
        horRecyclerView.setAdapter(getHorAdapter());
        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        setViewsOnClickListener(R.id.ivSearch);

        mFragmentList = new ArrayList<>();
        // With nothing cached, autoRefresh fires onRefresh, which asks for the first pages. With a
        // cache, the tabs fill at once and a fresh request still goes out.
        mCollegeBeanList = DataManager.Companion.getInstance().getCollegeList();
        if (mCollegeBeanList == null) {
            smartRefreshLayout.autoRefresh();
        } else {
            for (CollegeBean collegeBean : mCollegeBeanList) {
                getHorAdapter().addData(collegeBean.getCollegeName());
            }
            getPresenter().getFirstPageVideos();
        }
        // Runs in both branches; when the list is still null it only hides the pager.
        resetViewPager();
    }

    /**
     * Rebuilds the pager from mCollegeBeanList. It hides the pager when there are no colleges.
     * Otherwise it pads the fragment list, installs a fresh adapter sized to the college count,
     * replaces the page listener, clamps mSelectIndex and shows that page.
     */
    private void resetViewPager() {
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        if (mCollegeBeanList == null || mCollegeBeanList.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        // Existing fragments are reused across reloads. With 5 fragments and 3 colleges, nothing
        // is added and getCount exposes only the first 3.
        while (mFragmentList.size() < mCollegeBeanList.size()) {
            mFragmentList.add(new CourseVideoListFragment());
        }

        // Pages are child fragments of this fragment. The count comes from the college list, not
        // from mFragmentList.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mCollegeBeanList.size();
            }
        });
        // The pager is set up again on each load, so the listener from the last one goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the shared index, highlights the tab and scrolls the strip so
                // that tab is visible, then refills the page and releases the player.
                mSelectIndex = position;
                getHorAdapter().setSelectIndex(position);
                ((RecyclerView) getView().findViewById(R.id.horRecyclerView)).getLayoutManager().scrollToPosition(mSelectIndex);
                resetView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps the index valid after a reload that returns fewer colleges; for example, index 4
        // with 3 colleges becomes 2.
        if (mSelectIndex >= mCollegeBeanList.size()) {
            mSelectIndex = mCollegeBeanList.size() - 1;
        }
        viewPager.setCurrentItem(mSelectIndex);
        // Fills the shown page directly so its data appears even when the selected item stays the
        // same.
        resetView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                // When goLogin returns true, search is not opened.
                if (goLogin(LoginActivity.class)) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Search is opened with extra set to 0.
                bundle.putInt("extra", 0);
                openActivity(SearchActivity.class, bundle);
                break;
        }
    }

    private SelectHorTypeAdapter getHorAdapter() {
        if (mHorAdapter == null) {
            mHorAdapter = new SelectHorTypeAdapter(getActivity());
            mHorAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Tapping the tab that is already selected does nothing. Otherwise, moving the
                    // pager fires onPageSelected, which refills the page through resetView.
                    if (mSelectIndex == position) {
                        return;
                    }
                    mHorAdapter.setSelectIndex(position);
                    mSelectIndex = position;
                    ViewPager viewPager = getView().findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(mSelectIndex);
                }
            });
        }
        return mHorAdapter;
    }

    /**
     * Releases the shared video player, hands the selected page its college's video list and stops
     * the refresh and load indicators. mSelectIndex must be valid for both lists.
     */
    private void resetView() {
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        mFragmentList.get(mSelectIndex).setNewData(mCollegeBeanList.get(mSelectIndex).getVideos());
        finishLoad();
    }

    @Override
    public void getFirstPageVideosSuccess(ArrayList<CollegeBean> collegeBeanList) {
        // Presenter results can arrive after the view is gone. Later steps look up views through
        // getView, so the result is dropped.
        if (getView() == null) {
            return;
        }
        mCollegeBeanList = collegeBeanList;
        // Caching the list lets the next initView build the tabs without waiting for the network.
        DataManager.Companion.getInstance().saveCollegeList(mCollegeBeanList);
        // Empties the tab data before refilling so a refresh does not append duplicate titles.
        getHorAdapter().getData().clear();
        if (mCollegeBeanList != null) {
            for (CollegeBean collegeBean : mCollegeBeanList) {
                getHorAdapter().addData(collegeBean.getCollegeName());
            }
        }
        resetViewPager();
    }

    @Override
    public void getVideosSuccess(int collegeId, ArrayList<VideoBean> videoBeans) {
        if (getView() == null) {
            return;
        }
        // A null or empty page leaves the data as it is but still ends the loading indicator.
        if (videoBeans != null && !videoBeans.isEmpty()) {
            int index = 0;
            for (CollegeBean collegeBean : mCollegeBeanList) {
                // The college is matched by id while index counts positions, so the page fragment
                // at the same position gets the updated list.
                if (collegeBean.getCollegeId() == collegeId) {
                    collegeBean.getVideos().addAll(videoBeans);
                    // The page number advances only when items arrive. For example, at pageNo 2
                    // load-more asks for 3, and a non-empty reply stores 3.
                    collegeBean.setPageNo(collegeBean.getPageNo() + 1);
                    mFragmentList.get(index).setNewData(collegeBean.getVideos());
                    break;
                }
                index++;
            }
        }
        finishLoad();
    }

    @Override
    public void getVideoFailed() {
        if (getView() == null) {
            return;
        }
        finishLoad();
    }

    private void finishLoad() {
        // Ends both indicators so whichever gesture started the request stops spinning.
        SmartRefreshLayout smartRefreshLayout = getView().findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // With no colleges there is nothing to page, so the indicator is closed at once.
        if (mCollegeBeanList == null || mCollegeBeanList.isEmpty()) {
            finishLoad();
            return;
        }
        CollegeBean collegeBean = mCollegeBeanList.get(mSelectIndex);
        // Load-more is ignored for a college whose first page has no videos.
        if (collegeBean.getVideos() == null || collegeBean.getVideos().isEmpty()) {
            finishLoad();
            return;
        }
        // Asks for the page after the last one stored for the selected college.
        getPresenter().getVideos(collegeBean.getCollegeId(), collegeBean.getPageNo() + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull reloads the whole college list with first pages, not just the selected college.
        getPresenter().getFirstPageVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }
}
