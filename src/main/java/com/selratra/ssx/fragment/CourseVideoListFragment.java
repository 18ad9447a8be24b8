/*
 * Shows a list of videos supplied from outside through setNewData, and lets a logged-in user like
 * or unlike, share, open a college's course list, or open a video's detail page. Data passed
 * before the view exists is stored in mVideos and given to the adapter in initView. When a scroll
 * stops with the playing row off screen, the shared video player is released. Like results update
 * the video bean in place and redraw the list.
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
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.CourseListActivity;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.SearchActivity;
import com.selratra.ssx.activity.VideoDetailActivity;
import com.selratra.ssx.adapter.CollegeVideoAdapter;
import com.selratra.ssx.contract.CourseVideoListContract;
import com.selratra.ssx.presenter.CourseVideoListPresenter;
import com.mob.MobSDK;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;

public class CourseVideoListFragment extends BaseFragment<CourseVideoListContract.Presenter>
        implements CourseVideoListContract.View {

    private CollegeVideoAdapter mAdapter;
    /**
     * Latest list from setNewData, kept so initView can show it even when it was passed in before
     * the view was created.
     */
    private ArrayList<VideoBean> mVideos;

    @Override
    protected CourseVideoListContract.Presenter onCreatePresenter() {
        return new CourseVideoListPresenter<>(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_video_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        // Hands over any list set earlier; if none was set, mVideos is still null.
        getAdapter().setNewInstance(mVideos);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);

                // Checks only once scrolling stops. If the visible rows are 3 to 7 and row 1 is
                // playing, the player is released; if row 5 is playing, it keeps playing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem =
                            linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem =
                            linearLayoutManager.findLastVisibleItemPosition();
                    int playPosition = getAdapter().getPlayIndex();
                    if (playPosition < firstVisibleItem || playPosition > lastVisibleItem) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSearch) {
            // When goLogin returns true, the search is not opened.
            if (goLogin(LoginActivity.class)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("extra", 0);
            openActivity(SearchActivity.class, bundle);

        }
    }

    private CollegeVideoAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter is created once; the animation address from the home configuration is
            // read here only, so later configuration changes do not reach it.
            mAdapter = new CollegeVideoAdapter(getActivity(), 0);
            mAdapter.setGifUrl(getPlayerGif());
            mAdapter.addChildClickViewIds(R.id.llPraise, R.id.llTransfer, R.id.llCollege, R.id.ivMore);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Every row action is skipped while goLogin returns true.
                    if (goLogin(LoginActivity.class)) {
                        return;
                    }
                    int viewId = view.getId();
                    VideoBean video = mAdapter.getItem(position);
                    if (viewId == R.id.llPraise) {
                        if (video.getThumbuped()) {
                            getPresenter().removeThumbUpVideo(video);
                        } else {
                            getPresenter().thumbUpVideo(video);
                        }

                    } else if (viewId == R.id.llTransfer) {
                        // Opens the share screen with the app's title, text, logo and a fixed
                        // link, and reports the share to the presenter right away without waiting
                        // for the share screen's result.
                        OnekeyShare oks = new OnekeyShare();
                        oks.setTitle(getString(R.string.app_share_title));
                        oks.setText(getString(R.string.app_share_content));
                        oks.setImageData(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.app_logo));
                        oks.setUrl("https://www.pgyer.com/C7cN");
                        // 启动分享GUI
                        oks.show(MobSDK.getContext());
                        getPresenter().share(1, video);

                    } else if (viewId == R.id.llCollege) {
                        Bundle bundle = new Bundle();
                        // Opens the course list using the video's college id and certificate id as
                        // the two extras.
                        bundle.putInt("extra", video.getCollegeId());
                        bundle.putInt("extra_2", video.getCertificateID());
                        openActivity(CourseListActivity.class, bundle);

                    } else if (viewId == R.id.ivMore) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra", video);
                        openActivity(VideoDetailActivity.class, bundle);

                    }
                }
            });
        }
        return mAdapter;
    }

    /**
     * Data passed before the view exists, or after it is gone, is kept and shown once it exists.
     */
    public void setNewData(ArrayList<VideoBean> videos) {
        mVideos = videos;
        if (getView() == null) {
            return;
        }
        // The adapter is given the caller's list itself, and the next line redraws it.
        getAdapter().setNewInstance(videos);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void thumbUpVideoSuccess(VideoBean video) {
        if (getView() == null) {
            return;
        }
        // The flag and count of the same bean shown in the list are changed, then the list is
        // redrawn.
        video.setThumbuped(true);
        video.setThumbup(video.getThumbup() + 1);
        getAdapter().notifyDataSetChanged();

    }

    @Override
    public void removeThumbUpVideoSuccess(VideoBean video) {
        if (getView() == null) {
            return;
        }
        video.setThumbuped(false);
        int count = video.getThumbup();
        // The count is clamped at zero: 1 becomes 0, and 0 stays 0.
        video.setThumbup(count > 0? count - 1: 0);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void shareSuccess(VideoBean video) {
        // The share count is raised by one on the bean itself; unlike the like callbacks, there is
        // no check for a missing view here.
        video.setSharecount(video.getSharecount() + 1);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Looks through the cached home configuration entries for the first one named "ssx_tb512" and
     * returns its value; it returns null when the list is null, empty or has no such entry.
     */
    private String getPlayerGif() {
        ArrayList<HomeConfigBean> homeConfigs = DataManager.Companion.getInstance().getHomeConfigList();
        if (homeConfigs != null && !homeConfigs.isEmpty()) {
            for (HomeConfigBean homeConfig: homeConfigs) {
                if (homeConfig.getName().equals("ssx_tb512")) {
                    return  homeConfig.getValue();
                }
            }
        }
        return null;
    }
}
