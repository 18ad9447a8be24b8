/*
 * Shows a two-pane course picker under an advert video: the left list holds top-level catalogs and
 * the right list shows the sub-courses of the selected one. onCreated reads an optional
 * preselected catalog id from "extra", then requests the catalogs and the advert;
 * getStudyCatalogsSuccess fills both panes, and left taps swap the right pane using mCourseList. A
 * course is added when an EventBus map carrying "add_course" and "current_content" arrives. The
 * presenter's success callback then saves the id as both the current study course and the
 * question-bank course, posts "refresh_course" along with the stored content, and closes the
 * screen. The video player is released whenever the activity pauses.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.AdvertBean;
import com.common.lib.bean.CourseBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.LogUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.CourseLeftAdapter;
import com.selratra.ssx.adapter.CourseRightAdapter;
import com.selratra.ssx.contract.CourseListContract;
import com.selratra.ssx.presenter.CourseListPresenter;
import com.selratra.ssx.utils.SPConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseListActivity extends BaseActivity<CourseListContract.Presenter>
        implements CourseListContract.View {

    /**
     * Caches the whole catalog list so that left-pane positions can be mapped back to their
     * sub-course lists.
     */
    private CourseLeftAdapter mCourseLeftAdapter;
    private CourseRightAdapter mCourseRightAdapter;
    private ArrayList<CourseBean> mCourseList;
    /**
     * A value of 0 or below means no preselection, and the first catalog's sub-courses are shown.
     */
    private int mSelectCollegeId;
    /**
     * Held from the add event until addCourseSuccess, which posts it back out unchanged.
     */
    private CourseBean mSelectContent;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));

        setText(R.id.tvTitle, R.string.app_course_list_2);

        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            mSelectCollegeId = bundle.getInt("extra", 0);
        }else{
            mSelectCollegeId = 0;
        }

        // Both requests are sent before the lists are wired. The callbacks reach the adapters
        // through the lazy getters, so this order is safe.
        getPresenter().getStudyCatalogs();
        getPresenter().getAdvert(1);

        RecyclerView leftRecyclerView = findViewById(R.id.leftRecyclerView);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this);
        leftLayoutManager.setOrientation(RecyclerView.VERTICAL);
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        getCourseLeftAdapter().onAttachedToRecyclerView(leftRecyclerView);
        leftRecyclerView.setAdapter(getCourseLeftAdapter());

        RecyclerView rightRecyclerView = findViewById(R.id.rightRecyclerView);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this);
        rightLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        getCourseRightAdapter().onAttachedToRecyclerView(rightRecyclerView);
        rightRecyclerView.setAdapter(getCourseRightAdapter());
    }

    private CourseLeftAdapter getCourseLeftAdapter(){
        if(null == mCourseLeftAdapter){
            mCourseLeftAdapter = new CourseLeftAdapter(this, 1);
            mCourseLeftAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    mCourseLeftAdapter.setSelectIndex(position);
                    // The position indexes mCourseList directly, which relies on the left adapter
                    // holding that same list, as set in getStudyCatalogsSuccess.
                    getCourseRightAdapter().setNewInstance(mCourseList.get(position).getSub());
                }
            });
        }
        return mCourseLeftAdapter;
    }

    private CourseRightAdapter getCourseRightAdapter(){
        if(null == mCourseRightAdapter){
            mCourseRightAdapter = new CourseRightAdapter(this, 1);
            mCourseRightAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                }
            });
        }
        return mCourseRightAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected CourseListContract.Presenter onCreatePresenter() {
        return new CourseListPresenter(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the shared player on pause stops advert playback once the screen is left or
        // covered.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(HashMap<String, Object> eventBusData) {
        if(eventBusData == null){
            return;
        }
        if(eventBusData.containsKey("add_course")){
            CourseBean addCourseBean = (CourseBean) eventBusData.get("add_course");
            // "current_content" is cast and then dereferenced in the log line, so the event must
            // carry a non-null CourseBean under that key.
            mSelectContent = (CourseBean) eventBusData.get("current_content");
            LogUtil.LogE(mSelectContent.getName());
            getPresenter().addCourse(addCourseBean.getId());
        } else {
            super.onReceive(eventBusData);
        }
    }

    @Override
    public void getStudyCatalogsSuccess(ArrayList<CourseBean> result) {
        mCourseList = result;
        if (mCourseList != null && !mCourseList.isEmpty()) {
            getCourseLeftAdapter().setNewInstance(mCourseList);
            // Finds the preselected catalog by id. For example, with id 7 and catalogs with ids 3,
            // 7 and 9, index 1 is selected, its sub-courses fill the right pane, and the method
            // returns.
            if (mSelectCollegeId > 0) {
                int i = 0;
                for (CourseBean bean : mCourseList) {
                    if (bean.getId() == mSelectCollegeId) {
                        getCourseLeftAdapter().setSelectIndex(i);
                        getCourseRightAdapter().setNewInstance(bean.getSub());
                        return;
                    }
                    i++;
                }
            }
            // If there is no preselection, or the id is not found, the first catalog's sub-courses
            // are shown. The left selection index is not set on this path.
            getCourseRightAdapter().setNewInstance(mCourseList.get(0).getSub());
        }
    }

    @Override
    public void getAdvertListSuccess(ArrayList<AdvertBean> result) {
        if(result == null || result.isEmpty()){
            return;
        }
        // Only the first advert in the list is used.
        AdvertBean advertBean = result.get(0);
        final NiceVideoPlayer niceVideoPlayer = findViewById(R.id.videoView);
        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(this);
        txVideoPlayerController.setTitle(advertBean.getTitle());
        niceVideoPlayer.setController(txVideoPlayerController);
        // The advert image is loaded into the controller's cover image view.
        BaseUtils.StaticParams.loadImage(this, 0, advertBean.getImg(),
                txVideoPlayerController.imageView());

        // The advert's resources value is used as the video source.
        niceVideoPlayer.setUp(advertBean.getResources(), null);

        TextView clarity = niceVideoPlayer.findViewById(R.id.clarity);
        clarity.setVisibility(View.VISIBLE);
        // 默认1.0x播放
        clarity.setText("1.0X");
        // The tag holds the current speed as a Float so the click handler can read it back. A null
        // tag counts as 1.0.
        clarity.setTag(1.0f);
        clarity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentSpeed = v.getTag() == null ? 1.0f : (float) v.getTag();
                // SPConstants.resolveSpeed picks the next speed. The label is that float with "X"
                // appended, so a value of 1.0f shows as "1.0X".
                currentSpeed = SPConstants.resolveSpeed(currentSpeed);

                v.setTag(currentSpeed);
                ((TextView) v).setText(currentSpeed + "X");
                // The player is restarted and then the new speed is applied.
                niceVideoPlayer.restart();
                niceVideoPlayer.setSpeed(currentSpeed);
            }
        });
    }

    @Override
    public void addCourseSuccess(int studyCatalogId) {
        // The same catalog id is saved both as the current study course and as the question-bank
        // course.
        DataManager.Companion.getInstance().saveCurrentStudyCourseId(studyCatalogId);
        DataManager.Companion.getInstance().saveCurrentQuestionBankCourseId(studyCatalogId);
        HashMap<String, Object> data = new HashMap<>();
        data.put("refresh_course", studyCatalogId);
        data.put("current_content", mSelectContent);
        // The event is posted before finish(), so screens already subscribed can refresh
        // themselves with the new course and the stored content.
        EventBus.getDefault().post(data);
        showToast(R.string.app_add_success);
        finish();
    }
}
