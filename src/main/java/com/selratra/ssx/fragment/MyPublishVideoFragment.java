/*
 * Lists the current user's published videos with pull-to-refresh and paging, and handles the
 * actions on each item: like toggle, share, open college courses, delete after confirmation, and
 * open detail. Presenter calls report back through success callbacks, which change the VideoBean
 * in place and redraw the adapter. mPageNo holds the last page loaded: refresh resets it to 1 and
 * load-more asks for mPageNo + 1. Load-more stays off until a page arrives with items. The empty
 * view replaces the list whenever the adapter holds no items.
 */
package com.selratra.ssx.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.bean.VideoBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.interfaces.OnClickCallback;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.CourseListActivity;
import com.selratra.ssx.activity.VideoDetailActivity;
import com.selratra.ssx.adapter.CollegeVideoAdapter;
import com.selratra.ssx.contract.MyPublishVideoContract;
import com.selratra.ssx.presenter.MyPublishVideoPresenter;
import com.mob.MobSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class MyPublishVideoFragment extends BaseFragment<MyPublishVideoContract.Presenter> implements MyPublishVideoContract.View {

    @Override
    protected MyPublishVideoContract.Presenter onCreatePresenter() {
        return new MyPublishVideoPresenter(this);
    }

    private CollegeVideoAdapter mAdapter;

    /**
     * Last page number confirmed by getMyPublishVideosSuccess, used as the base for the next
     * load-more.
     */
    private int mPageNo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_publish_video;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        // The empty view stays hidden until the first response decides between list and empty
        // state.
        setViewGone(R.id.emptyView);

        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        // Load-more is off until a page returns items.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                getPresenter().getMyPublishVideos(mPageNo + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts paging at page 1.
                mPageNo = 1;
                getPresenter().getMyPublishVideos(mPageNo);
            }
        });
        // Fires onRefresh, so the first page loads as soon as the view is set up.
        smartRefreshLayout.autoRefresh();
    }

    private CollegeVideoAdapter getAdapter() {
        if (mAdapter == null) {
            // Built once and cached; the constructor is given 1.
            mAdapter = new CollegeVideoAdapter(getActivity(), 1);
            mAdapter.addChildClickViewIds(R.id.llPraise, R.id.llTransfer, R.id.llCollege, R.id.ivDelete, R.id.ivMore);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    // The item is read by position when the tap happens, so it is the bean that
                    // was tapped.
                    VideoBean videoBean = mAdapter.getItem(position);
                    switch (id) {
                        case R.id.llPraise:
                            // The current like state chooses between like and unlike. The flag and
                            // count change only in the success callbacks.
                            if (videoBean.getThumbuped()) {
                                getPresenter().removeThumbUpVideo(videoBean);
                            } else {
                                getPresenter().thumbUpVideo(videoBean);
                            }
                            break;
                        case R.id.llTransfer:
                            OnekeyShare oks = new OnekeyShare();
                            oks.setTitle(getString(R.string.app_share_title));
                            oks.setText(getString(R.string.app_share_content));
                            oks.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo));
                            oks.setUrl("https://www.pgyer.com/C7cN");//网址
                            oks.show(MobSDK.getContext());
                            // After the share panel opens, the share is reported with 1; the share
                            // count rises in shareSuccess.
                            getPresenter().share(1, videoBean);
                            break;
                        case R.id.llCollege:
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra", videoBean.getCollegeId());
                            // The course list receives the college id as extra and the certificate
                            // id as extra_2.
                            bundle.putInt("extra_2", videoBean.getCertificateID());
                            openActivity(CourseListActivity.class, bundle);
                            break;
                        case R.id.ivDelete:
                            showTwoBtnDialog(getString(R.string.app_are_you_sure_delete), getString(R.string.app_cancel), getString(R.string.app_ok), new OnClickCallback() {
                                @Override
                                public void onClick(int resId) {
                                    // Only btn2 triggers the delete; any other button just closes
                                    // the dialog.
                                    if (resId == R.id.btn2) {
                                        getPresenter().deleteVideo(videoBean);
                                    }
                                }
                            });
                            break;
                        case R.id.ivMore:
                            // Reuses the bundle variable declared in the llCollege case, since all
                            // cases of a switch share one scope.
                            bundle = new Bundle();
                            bundle.putSerializable("extra", videoBean);
                            openActivity(VideoDetailActivity.class, bundle);
                            break;
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    public void thumbUpVideoSuccess(VideoBean videoBean) {
        if (getView() == null) {
            return;
        }
        videoBean.setThumbuped(true);
        // Applies the like locally by adding one to the count, then redraws.
        videoBean.setThumbup(videoBean.getThumbup() + 1);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void removeThumbUpVideoSuccess(VideoBean videoBean) {
        if (getView() == null) {
            return;
        }
        videoBean.setThumbuped(false);
        int num = videoBean.getThumbup();
        // The count never drops below zero: 5 becomes 4, and 0 stays 0.
        if (num > 0) {
            num -= 1;
        } else {
            num = 0;
        }
        videoBean.setThumbup(num);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void shareSuccess(VideoBean videoBean) {
        // Adds one to the share count on the bean and redraws the list.
        videoBean.setSharecount(videoBean.getSharecount() + 1);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getMyPublishVideosSuccess(int pageNo, ArrayList<VideoBean> videoBeans) {
        if (getView() == null) {
            return;
        }
        SmartRefreshLayout smartRefreshLayout = getView().findViewById(R.id.smartRefreshLayout);
        // Stores the page the server confirmed, so the next load-more continues from it.
        mPageNo = pageNo;
        // Page 1 replaces the list. A later page with items is appended, and a later empty page
        // only stops the spinner.
        if (pageNo == 1) {
            smartRefreshLayout.finishRefresh();
            getAdapter().setNewInstance(videoBeans);
        } else if (videoBeans != null && !videoBeans.isEmpty()) {
            getAdapter().addData(videoBeans);
            smartRefreshLayout.finishLoadmore();
        } else {
            smartRefreshLayout.finishLoadmore();
        }
        // Load-more stays on only when this page had items. For example, an empty page 3 turns it
        // off, so page 4 is never requested.
        smartRefreshLayout.setEnableLoadmore(videoBeans != null && !videoBeans.isEmpty());
        getAdapter().notifyDataSetChanged();
        // With no items the list is swapped for the empty view, and the other way round.
        if (getAdapter().getItemCount() == 0) {
            setViewGone(R.id.smartRefreshLayout);
            setViewVisible(R.id.emptyView);
        } else {
            setViewGone(R.id.emptyView);
            setViewVisible(R.id.smartRefreshLayout);
        }
    }

    @Override
    public void deleteVideoSuccess(VideoBean videoBean) {
        if (getView() == null) {
            return;
        }
        // Removes the deleted bean by object, then updates the empty state as a page load does.
        getAdapter().remove(videoBean);
        getAdapter().notifyDataSetChanged();
        if (getAdapter().getItemCount() == 0) {
            setViewGone(R.id.smartRefreshLayout);
            setViewVisible(R.id.emptyView);
        } else {
            setViewGone(R.id.emptyView);
            setViewVisible(R.id.smartRefreshLayout);
        }
    }
}
