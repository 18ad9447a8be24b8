/*
 * Plays one video, received in the intent under "extra", and shows a paged list of its comments
 * below it. onCreated sets up the player, a speed toggle, a play report and the refresh layout;
 * autoRefresh then drives onRefresh and the first page request through the presenter.
 * getCommentListSuccess or getCommentFailed stops the loading indicators. The like, unlike and
 * send callbacks change the shown CommentBean objects in place and redraw the list. Every comment
 * request and the reply screen use type 4 with the video's id.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.CommentBean;
import com.common.lib.bean.UserBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.manager.DataManager;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.CommentAdapter;
import com.selratra.ssx.contract.CommentListContract;
import com.selratra.ssx.presenter.CommentListPresenter;
import com.selratra.ssx.utils.SPConstants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;

public class VideoDetailActivity extends BaseActivity<CommentListContract.Presenter>
    implements CommentListContract.View, OnRefreshLoadmoreListener {

  /**
   * Read from the intent without a null check, and used right away for the title, cover and URL.
   */
  private VideoBean mVideo;
  private CommentAdapter mAdapter;
  /**
   * Page number of the last list result handled. onLoadmore asks for mPageNo + 1, and onRefresh
   * resets it to 1.
   */
  private int mPageNo;

  @Override protected void onCreated(Bundle savedInstanceState) {
    setText(R.id.tvTitle, R.string.app_video_detail);
    mVideo = (VideoBean) getIntent().getSerializableExtra("extra");
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    getAdapter().onAttachedToRecyclerView(recyclerView);
    recyclerView.setAdapter(getAdapter());
    final NiceVideoPlayer videoPlayer = findViewById(R.id.videoView);
    videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
    final TxVideoPlayerController controller = new TxVideoPlayerController(this);
    controller.setTitle(mVideo.getName());
    videoPlayer.setController(controller);
    BaseUtils.StaticParams.loadImage(this, 0, mVideo.getCover(), controller.imageView());
    videoPlayer.setUp(mVideo.getUrl(), null);
    final TextView clarity = videoPlayer.findViewById(R.id.clarity);
    clarity.setVisibility(View.VISIBLE);
    clarity.setText("1.0X");
    // The tag holds the current speed as a Float. Starting it at 1f matches the "1.0X" label.
    clarity.setTag(1f);
    clarity.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The current tag speed (1f if the tag is missing) goes to SPConstants.resolveSpeed. Its
        // result becomes both the new tag and the label, so each tap starts from the last chosen
        // speed. The player is restarted first and the speed is applied after.
        float speed = SPConstants.resolveSpeed(view.getTag() == null ? 1f : (float) view.getTag());
        view.setTag(speed);
        ((TextView) view).setText(speed + "X");
        videoPlayer.restart();
        videoPlayer.setSpeed(speed);
      }
    });
    // The video rides on the play button's tag so the play listener can read its id.
    controller.getPlayImageView().setTag(mVideo);
    controller.setOnPlayListener(new TxVideoPlayerController.OnPlayListener() {
      @Override public void play(View view) {
        VideoBean item = (VideoBean) view.getTag();
        if (item == null) {
          return;
        }
        // Reports a play of this video to the server. All three callbacks ignore the outcome.
        HttpMethods.Companion.getInstance()
            .playVideo(item.getId(), new HttpObserver<>(false, null, new HttpListener<Object>() {
              @Override public void onSuccess(Object data) {
              }

              @Override public void connectError(Throwable e) {
              }

              @Override public void dataError(int code, String msg) {
              }
            }, null));
      }
    });
    SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
    smartRefreshLayout.setOnRefreshLoadmoreListener(this);
    // autoRefresh calls onRefresh, which loads page 1; the empty view stays hidden until a result
    // arrives.
    smartRefreshLayout.autoRefresh();
    setViewGone(R.id.flEmptyView);
    setViewsOnClickListener(R.id.ivSendComment);
  }

  private CommentAdapter getAdapter() {
    if (mAdapter == null) {
      mAdapter = new CommentAdapter(this);
      mAdapter.addChildClickViewIds(R.id.llPraiseNum, R.id.tvReply);
      mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
        @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
          int id = view.getId();
          CommentBean item = mAdapter.getItem(position);
          // Comments with id 0 get no like or reply handling.
          if (item.getId() == 0) {
            return;
          }
          switch (id) {
            case R.id.llPraiseNum:
              // The like flag picks which request is sent; the count and flag change only in the
              // success callbacks.
              if (item.getThumbuped()) {
                getPresenter().removeThumbUpComment(item);
              } else {
                getPresenter().thumbUpComment(item);
              }
              break;
            case R.id.tvReply:
              // The reply screen receives the comment under "extra", type 4 under "extra_2" and
              // the video id under "extra_3".
              Bundle bundle = new Bundle();
              bundle.putSerializable("extra", item);
              bundle.putInt("extra_2", 4);
              bundle.putSerializable("extra_3", mVideo.getId());
              openActivity(ReplyListActivity.class, bundle);
              break;
          }
        }
      });
    }
    return mAdapter;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_video_detail;
  }

  @Override protected CommentListContract.Presenter onCreatePresenter() {
    return new CommentListPresenter<>(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivSendComment:
        String content = getTextById(R.id.etComment);
        // Blank input is not sent.
        if (TextUtils.isEmpty(content)) {
          return;
        }
        getPresenter().sendComment(4, mVideo.getId(), content, 0, 0);
        break;
    }
  }

  @Override
  public void getCommentListSuccess(ArrayList<CommentBean> datas, int pageNo) {
    finishLoad();
    // Only an empty first page shows the empty view. An empty later page keeps the list and just
    // turns off load-more. For example, an empty page 3 sets mPageNo to 3 and disables load-more
    // until the next refresh.
    if (pageNo == 1 && (datas == null || datas.isEmpty())) {
      setViewVisible(R.id.flEmptyView);
      setViewGone(R.id.recyclerView);
      return;
    } else {
      setViewGone(R.id.flEmptyView);
      setViewVisible(R.id.recyclerView);
    }
    mPageNo = pageNo;
    SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
    if (mPageNo == 1) {
      // Page 1 replaces the whole list and turns load-more back on, so a refresh after reaching
      // the end lets paging start again.
      getAdapter().setNewInstance(datas);
      smartRefreshLayout.setEnableLoadmore(true);
    } else if (datas == null || datas.isEmpty()) {
      smartRefreshLayout.setEnableLoadmore(false);
    } else {
      getAdapter().addData(datas);
      smartRefreshLayout.setEnableLoadmore(true);
    }
    getAdapter().notifyDataSetChanged();
  }

  @Override
  public void getCommentFailed() {
    // Only the indicators stop; mPageNo is unchanged. Example: with mPageNo 2, a failed page 3
    // means the next load-more asks for page 3 again.
    finishLoad();
  }

  @Override public void thumbUpCommentSuccess(CommentBean commentBean) {
    // The count is updated locally, so the list reflects the like without reloading.
    commentBean.setThumbup(commentBean.getThumbup() + 1);
    commentBean.setThumbuped(true);
    getAdapter().notifyDataSetChanged();
  }

  @Override public void removeThumbUpCommentSuccess(CommentBean commentBean) {
    commentBean.setThumbup(
        commentBean.getThumbup() > 0 ? (commentBean.getThumbup() - 1) : 0); //统计数最小为 0
    commentBean.setThumbuped(false);
    getAdapter().notifyDataSetChanged();
  }

  @Override public void sendCommentSuccess(int commentId) {
    hideKeyboard(findViewById(R.id.etComment));
    UserBean user = DataManager.Companion.getInstance().getMyInfo();
    // The new comment is built locally from the server's id, the cached user's name and avatar,
    // and the current time. It is put at the top of the list instead of reloading the page.
    CommentBean userComment = new CommentBean();
    userComment.setId(commentId);
    // The text must be read from the input before the field is cleared at the end of this method;
    // clearing first would store an empty comment.
    userComment.setComment(getTextById(R.id.etComment));
    userComment.setUserHead(user.getHeadpic());
    userComment.setUserName(user.getName());
    userComment.setTime(BaseUtils.StaticParams.longToDate3(System.currentTimeMillis()));
    getAdapter().addData(0, userComment);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.scrollToPosition(0);
    // Needed when the comment is the first one and the empty view was showing.
    setViewGone(R.id.flEmptyView);
    setViewVisible(R.id.recyclerView);
    setText(R.id.etComment, "");
  }

  /**
   * Both indicators are finished so whichever one is running stops.
   */
  private void finishLoad() {
    SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
    smartRefreshLayout.finishLoadmore();
    smartRefreshLayout.finishRefresh();
  }

  @Override public void onLoadmore(RefreshLayout refreshLayout) {
    // The loading indicator runs until getCommentListSuccess or getCommentFailed stops it, so
    // the next page is asked for once.
    getPresenter().getCommentList(4, mVideo.getId(), mPageNo + 1);
  }

  @Override public void onRefresh(RefreshLayout refreshLayout) {
    // Resetting to 1 first makes the result take the replace-list branch in getCommentListSuccess.
    mPageNo = 1;
    getPresenter().getCommentList(4, mVideo.getId(), mPageNo);
  }

  @Override public void onPause() {
    super.onPause();
    // 销毁播放器
    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
  }
}
