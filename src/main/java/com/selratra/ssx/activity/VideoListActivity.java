/*
 * Lists the videos handed over in the intent under "extra" for one course content, with like or
 * unlike on each item and a link to VideoDetailActivity. When a course id is given, a timer
 * repeating every 30 seconds sends the elapsed study seconds through the presenter. When a content
 * id is given and the screen stayed open longer than 15 seconds, onDestroy reports that content as
 * done. mStartTime and mLastTime are the points these two reports measure from.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.VideoBean;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.CollegeVideoAdapter;
import com.selratra.ssx.contract.VideoListContract;
import com.selratra.ssx.presenter.VideoListPresenter;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity<VideoListContract.Presenter>
    implements VideoListContract.View {

  private CollegeVideoAdapter mAdapter;
  /**
   * Read from extras "extra_2" and "extra_3", defaulting to 0. A zero content id skips the done
   * report, and a zero course id skips the study timer.
   */
  private int mContentId, mCourseId;
  private long mStartTime, mLastTime;

  @Override protected void onCreated(Bundle savedInstanceState) {
    setTopStatusBarStyle(findViewById(R.id.topView));
    setText(R.id.tvTitle, R.string.app_content_video);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    getAdapter().onAttachedToRecyclerView(recyclerView);
    recyclerView.setAdapter(getAdapter());
    mContentId = getIntent().getExtras().getInt("extra_2", 0);
    mCourseId = getIntent().getExtras().getInt("extra_3", 0);
    ArrayList<VideoBean> datas =
        (ArrayList<VideoBean>) getIntent().getExtras().getSerializable("extra");
    getAdapter().setNewInstance(datas);
    // Set whatever the ids are, since onDestroy's 15-second check always needs it.
    mStartTime = System.currentTimeMillis();
    if (mCourseId > 0) {
      mLastTime = System.currentTimeMillis();
      startTime();
    }
  }

  /**
   * Each run schedules the next one first, then sends the whole seconds since mLastTime and resets
   * mLastTime. Example: 30999 ms later, 30 is sent. The chain ends on the first run after
   * isFinish() is true.
   */
  private void startTime() {
    findViewById(R.id.topView).postDelayed(new Runnable() {
      @Override public void run() {
        if (isFinish()) {
          return;
        }
        startTime();
        getPresenter().commitStudyTime(mCourseId,
            (int) ((System.currentTimeMillis() - mLastTime) / 1000));
        mLastTime = System.currentTimeMillis();
      }
    }, 30 * 1000);
  }

  private CollegeVideoAdapter getAdapter() {
    if (mAdapter == null) {
      mAdapter = new CollegeVideoAdapter(this, 0);
      mAdapter.addChildClickViewIds(R.id.llPraise, R.id.llTransfer);
      mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
        @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
          int id = view.getId();
          VideoBean item = mAdapter.getItem(position);
          switch (id) {
            case R.id.llPraise:
              // The like flag picks which request is sent; the count and flag change only in the
              // success callbacks.
              if (item.getThumbuped()) {
                getPresenter().removeThumbUpVideo(item);
              } else {
                getPresenter().thumbUpVideo(item);
              }
              break;
            case R.id.llTransfer:
              Bundle bundle = new Bundle();
              bundle.putSerializable("extra", item);
              // The video goes under "extra", the key VideoDetailActivity reads.
              openActivity(VideoDetailActivity.class, bundle);
              break;
          }
        }
      });
    }
    return mAdapter;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_video_list;
  }

  @Override protected VideoListContract.Presenter onCreatePresenter() {
    return new VideoListPresenter(this);
  }

  @Override public void onClick(View view) {

  }

  @Override public void thumbUpVideoSuccess(VideoBean item) {
    item.setThumbuped(true);
    item.setThumbup(item.getThumbup() + 1);
    getAdapter().notifyDataSetChanged();
  }

  @Override public void removeThumbUpVideoSuccess(VideoBean item) {
    item.setThumbuped(false);
    int count = item.getThumbup();
    // An unlike on a zero count leaves it at 0.
    item.setThumbup(count > 0 ? (count - 1) : 0);
    getAdapter().notifyDataSetChanged();
  }

  @Override public void onDestroy() {
    // Example: leaving after 20 s with content id 5 reports done with the course id (0 if none was
    // given) and 1. Leaving after 10 s reports nothing. The response is ignored.
    if (mContentId > 0 && System.currentTimeMillis() - mStartTime > 15 * 1000) {
      HttpMethods.Companion.getInstance()
          .courseDone(mCourseId, mContentId, 1,
              new HttpObserver<>(false, null, new HttpListener<Object>() {
                @Override public void onSuccess(Object data) {
                }

                @Override public void connectError(Throwable e) {
                }

                @Override public void dataError(int code, String msg) {
                }
              }, null));
    }
    // The report is started before the base class's destroy runs.
    super.onDestroy();
  }

  @Override public void onPause() {
    super.onPause();
    // 销毁播放器
    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
  }

  /**
   * Nothing to do on success; mLastTime was already reset by the timer whatever the outcome.
   */
  @Override public void commitStudyTimeSuccess() {

  }
}
