/*
 * Plays a list of course contents as pages of a ViewPager and reads each page's voice text aloud
 * through the shared AudioUtils instance, moving to the next page when speech completes. onCreated
 * reads the content list, category, course and study-course ids from the intent extras, sets the
 * speech speed from a preference and builds the pager. When a study-course id is given, it also
 * starts a study session and a loop that reports study time. mCurrentContent is set from the
 * selected page and is used by the buttons, loadFinish and resetView, so speech, questions,
 * videos, comments and uploads act on that page. The last viewed content id is stored per user and
 * category so the pager reopens on it, and the lifecycle callbacks pause, resume and release the
 * audio player.
 */
package com.selratra.ssx.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.manager.DataManager;
import com.common.lib.network.HttpListener;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.MediaStoreUtil;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.AITeachContract;
import com.selratra.ssx.fragment.ContentItemFragment;
import com.selratra.ssx.presenter.AITeachPresenter;
import com.selratra.ssx.utils.AudioUtils;

import java.io.File;
import java.util.ArrayList;

public class AITeachActivity extends BaseActivity<AITeachContract.Presenter> implements AITeachContract.View {

    /**
     * Pages shown in the pager, one fragment per entry in the same order, so index i here is page
     * i.
     */
    private ArrayList<CourseContentBean> mContentList;
    private int mCategoryId;
    private CourseContentBean mCurrentContent;
    /**
     * Tracks whether speech is playing and drives the pause/play toggle; set true wherever speech
     * starts or resumes and false on pause or after the last page finishes.
     */
    private boolean mIsSpeaking;
    /**
     * Either 1 or 2, shown as "x1" or "x2" and mapped to the speed strings "50" and "100".
     */
    private int mSpeed = 1;
    private ArrayList<ContentItemFragment> mFragments;
    private int mLastStudyId;
    private int mCourseId;
    /**
     * A value above zero turns on the study session and the periodic time reports.
     */
    private int mMyStudyCourseId;
    /**
     * Time of the last study-time report, used to compute the seconds sent in the next one.
     */
    private long mLastTime;
    private long mStartTime;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The list must hold at least one entry, because resetViewPager reads index 0 or the
        // restored index unconditionally.
        mContentList = (ArrayList<CourseContentBean>) getIntent().getExtras().getSerializable("extra");
        mCategoryId = getIntent().getExtras().getInt("extra_2", 0);
        mCourseId = getIntent().getExtras().getInt("extra_3", 0);
        setViewsOnClickListener(new int[]{R.id.tvVideo, R.id.tvVoice, R.id.tvUpload, R.id.tvLookQuestion,
                R.id.tvComment, R.id.tvPlaySpeed, R.id.ivPause, R.id.ivMore});
        // The speed string is "100" when double speed is enabled and "50" otherwise; the speed
        // button starts from that speed and uses the same mapping.
        mSpeed = PrefUtil.getBoolean(this, "double_speak_speed", false) ? 2 : 1;
        setText(R.id.tvPlaySpeed, "x" + mSpeed);
        // Audio is initialised before resetViewPager because resetView may call speakText for the
        // first page.
        AudioUtils.getInstance().init(this, mSpeed == 2 ?
                "100" : "50");
        resetViewPager();
        mStartTime = System.currentTimeMillis();
        if (PrefUtil.getBoolean(this, "show_exam_rate", false)) {
            setViewVisible(new int[]{R.id.tvExamPro});
        }
        // The session is started with the presenter before the first report, and the report loop
        // starts 30 seconds later.
        mMyStudyCourseId = getIntent().getExtras().getInt("extra_4", 0);
        if (mMyStudyCourseId > 0) {
            getPresenter().startStudy(mMyStudyCourseId);
            mLastTime = System.currentTimeMillis();
            startTime();
        }

        // Completion drives auto-play: moving the pager fires onPageSelected, whose resetView
        // speaks the next content if it is already loaded.
        AudioUtils.getInstance().setOnSpeakLister(new AudioUtils.OnSpeakLister() {
            @Override
            public void onProgress(int percent) {
                ProgressBar progressBar = findViewById(R.id.playProgressBar);
                progressBar.setProgress(percent);
            }

            @Override
            public void onCompleted() {
                ViewPager viewPager = findViewById(R.id.viewPager);
                int currentItem = viewPager.getCurrentItem();
                // On the last page nothing advances, so the controls are switched to the play
                // state to show that speech has stopped.
                if (currentItem < mContentList.size() - 1) {
                    viewPager.setCurrentItem(currentItem + 1);
                } else {
                    showToast(R.string.app_current_content_completed);
                    mIsSpeaking = false;
                    setText(R.id.tvPause, R.string.app_play);
                    setImage(R.id.ivPause, R.drawable.app_voice_play);
                }
                // currentItem was read before setCurrentItem, so the content that just finished is
                // reported, not the next one.
                courseDone(mContentList.get(currentItem).getId());
            }
        });
    }

    // Reports study time every 30 seconds while the activity is alive
    private void startTime() {
        // The runnable is posted on a view, so it runs on the UI thread 30 seconds after each
        // call.
        findViewById(R.id.topView).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinish()) {
                    // Scheduling the next run before reporting keeps the loop going; once isFinish
                    // is true, nothing is rescheduled and the loop stops.
                    startTime();
                    // Seconds since the last report, truncated by integer division; for example,
                    // 30 500 ms gives 30.
                    getPresenter().commitStudyTime(mMyStudyCourseId, (int) ((System.currentTimeMillis() - mLastTime) / 1000));
                    mLastTime = System.currentTimeMillis();
                }
            }
        }, 30 * 1000);
    }

    @Override
    protected AITeachContract.Presenter onCreatePresenter() {
        return new AITeachPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVideo:
                // Uses the content id of the selected page to fetch its videos; the result arrives
                // in getContentVideosSuccess.
                getPresenter().getContentVideos(mCurrentContent.getId());
                break;
            case R.id.tvVoice:
                Bundle bundle = new Bundle();
                bundle.putInt("extra", 1);
                openActivity(SearchActivity.class, bundle);
                break;
            case R.id.tvUpload:
                showSelectPhotoTypeDialog(1);
                break;
            case R.id.tvLookQuestion:
                if (mCurrentContent == null)
                    return;
                getPresenter().getQuestions(mCurrentContent.getId());
                break;
            case R.id.tvComment:
                if (mCurrentContent == null)
                    return;
                Bundle bundle2 = new Bundle();
                bundle2.putInt("extra", 1);
                bundle2.putInt("extra_2", mCurrentContent.getId());
                openActivity(CommentListActivity.class, bundle2);
                break;
            case R.id.tvPlaySpeed:
                // Toggles between 1 and 2; for example, from x1 a tap gives x2 and the speed
                // string "100".
                mSpeed = mSpeed == 1 ? 2 : 1;
                setText(R.id.tvPlaySpeed, "x" + mSpeed);
                // Speech restarts on the current content at the new speed, so the controls are set
                // to the playing state even if speech was paused.
                AudioUtils.getInstance().adjustSpeakSpeed(this, mSpeed == 1 ? "50" : "100",
                        mCurrentContent.getVoice());
                mIsSpeaking = true;
                setText(R.id.tvPause, R.string.app_pause);
                setImage(R.id.ivPause, R.drawable.app_voice_pause);
                break;
            case R.id.ivPause:
                // Flips between pause and resume of the shared player and keeps the label and icon
                // in step with mIsSpeaking.
                if (mIsSpeaking) {
                    mIsSpeaking = false;
                    AudioUtils.getInstance().pauseSpeak();
                    setText(R.id.tvPause, R.string.app_play);
                    setImage(R.id.ivPause, R.drawable.app_voice_play);
                } else {
                    mIsSpeaking = true;
                    AudioUtils.getInstance().resumeSpeak();
                    setText(R.id.tvPause, R.string.app_pause);
                    setImage(R.id.ivPause, R.drawable.app_voice_pause);
                }
                break;
            case R.id.ivMore:
                bundle = new Bundle();
                bundle.putInt("extra", 1);
                openActivity(FeedBackActivity.class, bundle);
                break;
        }
    }

    /**
     * Creates one fragment per content, attaches the adapter and page listener, then opens on the
     * restored page.
     */
    private void resetViewPager() {
        mFragments = new ArrayList<>();
        for (CourseContentBean bean : mContentList) {
            mFragments.add(ContentItemFragment.newInstance(bean));
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the visible one alive, so neighbouring fragments
        // are not rebuilt when swiped back.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection updates the shared current content, persists its id and refreshes
                // the title, counter and speech.
                mCurrentContent = mContentList.get(position);
                saveCurrentId(mCurrentContent.getId());
                setText(R.id.tvNum, String.valueOf(position + 1));
                resetView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restore the last studied content of this category for the current user
        int item = 0;
        // Restoring is skipped for a single content or without a category; if the stored id is not
        // in the list, item stays 0.
        if (mContentList.size() > 1 && mCategoryId > 0) {
            // The key is the user id and category id joined by "_", e.g. user 7 and category 3
            // give "7_3".
            mLastStudyId = PrefUtil.getInt(this, DataManager.Companion.getInstance().getMyInfo().getUserid() + "_" + mCategoryId, 0);
            for (int i = 0; i < mContentList.size(); i++) {
                if (mContentList.get(i).getId() == mLastStudyId) {
                    item = i;
                    break;
                }
            }
        }
        // The first page is set up directly below rather than left to the page listener, so
        // mCurrentContent is never null after this method.
        viewPager.setCurrentItem(item);
        mCurrentContent = mContentList.get(item);
        setText(R.id.tvTotal, "/" + mContentList.size());
        setText(R.id.tvNum, String.valueOf(item + 1));
        resetView();
    }

    /**
     * The reference check means only the page currently selected starts speaking when its content
     * finishes loading, so an offscreen page cannot speak over it.
     */
    public void loadFinish(CourseContentBean bean) {
        if (bean == mCurrentContent && !TextUtils.isEmpty(mCurrentContent.getVoice())) {
            AudioUtils.getInstance().speakText(mCurrentContent.getVoice());
            mIsSpeaking = true;
            setText(R.id.tvPause, R.string.app_pause);
            setImage(R.id.ivPause, R.drawable.app_voice_pause);
        }
    }

    @Override
    public void getQuestionsSuccess(ArrayList<QuestionBean> result) {
        // A null or empty result only shows a toast; otherwise the questions and the current
        // content id are passed to DoQuestionActivity.
        if (result == null || result.isEmpty()) {
            showToast(R.string.app_content_no_questions);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("extra", 0);
            bundle.putSerializable("extra_2", result);
            bundle.putInt("extra_3", mCurrentContent.getId());
            openActivity(DoQuestionActivity.class, bundle);
        }
    }

    @Override
    public void getContentVideosSuccess(ArrayList<VideoBean> result) {
        if (result == null || result.isEmpty()) {
            showToast(R.string.app_content_no_videos);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", result);
            openActivity(VideoListActivity.class, bundle);
        }
    }

    @Override
    public void contentUploadVideoSuccess() {
        showToast(R.string.app_upload_success);
    }

    public void resetView() {
        setText(R.id.tvExamPro, getString(R.string.app_examination_probability_xxx,
                mCurrentContent.getExamProbability() + "%"));
        setText(R.id.tvTitle, mCurrentContent.getTitle());
        // Speech starts here only for content that is already loaded; content still loading is
        // spoken later by loadFinish, whichever of the two happens last.
        if (!TextUtils.isEmpty(mCurrentContent.getVoice()) && mCurrentContent.isLoaded()) {
            AudioUtils.getInstance().speakText(mCurrentContent.getVoice());
            mIsSpeaking = true;
            setText(R.id.tvPause, R.string.app_pause);
            setImage(R.id.ivPause, R.drawable.app_voice_pause);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen always resumes speech and shows the pause state.
        AudioUtils.getInstance().resumeSpeak();
        mIsSpeaking = true;
        setText(R.id.tvPause, R.string.app_pause);
        setImage(R.id.ivPause, R.drawable.app_voice_pause);
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioUtils.getInstance().pauseSpeak();
        mIsSpeaking = false;
        setText(R.id.tvPause, R.string.app_play);
        setImage(R.id.ivPause, R.drawable.app_voice_play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsSpeaking = false;
        // Releases the shared audio player, so it has to be initialised again by the next screen
        // that uses it.
        AudioUtils.getInstance().destroy();
    }


    /**
     * Reports a content as completed with the category id, content id and 1; all three listener
     * callbacks are empty, so success and failure are both ignored.
     */
    private void courseDone(int contentId) {
        HttpMethods.Companion.getInstance().courseDone(mCategoryId, contentId, 1,
                new HttpObserver<>(false, null,
                        new HttpListener<Object>() {
                            @Override
                            public void connectError(Throwable e) {

                            }

                            @Override
                            public void onSuccess(Object result) {

                            }

                            @Override
                            public void dataError(int status, String msg) {

                            }
                        }, null));
    }

    @Override
    public void onGetVideoWithUri(Uri uri) {
        File videoFile;
        // A URI ending in "output.mp4" is read from the app's save path under that name; any other
        // URI is resolved to a file path through MediaStore.
        if (uri.toString().endsWith("output.mp4")) {
            videoFile = new File(BaseUtils.StaticParams.getSaveFilePath(this, "output.mp4"));
        } else {
            videoFile = new File(MediaStoreUtil.INSTANCE.getRealPathFromUri(this, uri));
        }
        // Uploads the file against the selected content with an empty second argument; success
        // shows a toast in contentUploadVideoSuccess.
        getPresenter().contentUploadVideo(mCurrentContent.getId(), "", videoFile);
    }

    private void saveCurrentId(int id) {
        // Uses the same condition and key as the restore in resetViewPager, so what is written
        // here is what gets read back.
        if (mContentList.size() > 1 && mCategoryId > 0) {
            PrefUtil.putInt(this, DataManager.Companion.getInstance().getMyInfo().getUserid() + "_" + mCategoryId, id);
        }
    }

    @Override
    public void commitStudyTimeSuccess() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_teach;
    }
}
