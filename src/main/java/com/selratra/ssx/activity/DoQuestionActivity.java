/*
 * Runs a sequence of questions in a ViewPager, with one QuestionTypeFragment per question, in exam
 * mode (type 1, with countdown, remark and answer card) or in practice mode. onCreated reads the
 * questions from the intent extras and rewrites the options of type-3 questions. It then builds
 * the fragments in list order, so a pager position, an mQuestionList index and an mFragments index
 * all name the same question. Clicks hand work to the presenter, and the success callbacks write
 * back to the question or fragment whose index was recorded when the request was sent
 * (mCollectItem, mUploadItem). EventBus messages can close the screen or move the pager to a given
 * question.
 */
package com.selratra.ssx.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.AnswerBean;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.PaperBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.MediaStoreUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.DoQuestionContract;
import com.selratra.ssx.fragment.QuestionTypeFragment;
import com.selratra.ssx.presenter.DoQuestionPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoQuestionActivity extends BaseActivity<DoQuestionContract.Presenter> implements DoQuestionContract.View {

    /**
     * Shared by the pager adapter, the header and every click handler; index i here is the same
     * question as mFragments index i.
     */
    private ArrayList<QuestionBean> mQuestionList;

    /**
     * Position of the page on screen, kept current by onPageSelected; every per-question click
     * reads the question at this index.
     */
    private int mCurrentItem;

    // The questions that the last collect request and the last image upload were sent for
    private int mCollectItem, mUploadItem;

    /**
     * Set only in exam mode; its time limit starts the countdown and it is handed to the answer
     * card.
     */
    private PaperBean mPaperBean;

    /**
     * Exam mode only; its id is sent to the answer card screen.
     */
    private StartAnswerBean mStartAnswerBean;

    private ArrayList<QuestionTypeFragment> mFragments;

    /**
     * Kept so an older timer can be cancelled before a new one starts, and so onDestroy can stop
     * it.
     */
    private CountDownTimer mCountDownTimer;

    // 1 为考试（带倒计时和答题卡），其他为练习
    private int mType;

    /**
     * Practice mode only, from "extra_3"; sent as the content id with video uploads and left at 0
     * in exam mode.
     */
    private int mContentId;

    /**
     * Reads the extras: "extra" is the mode, "extra_2" is the paper (exam) or the question list
     * (practice), and "extra_3" is the start record (exam) or the content id (practice).
     */
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("extra", 0);
        if (mType == 1) {
            //考试
            setViewGone(R.id.llBottom, R.id.ivShadow, R.id.ivCollect, R.id.ivMore);
            setViewVisible(R.id.tvTime, R.id.ivRemark, R.id.ivAnswerCard);
            mPaperBean = (PaperBean) bundle.getSerializable("extra_2");
            mQuestionList = mPaperBean.getQuestions();
            mStartAnswerBean = (StartAnswerBean) bundle.getSerializable("extra_3");
            // The paper's time limit is in minutes; 1000L keeps the product a long, so 30 gives
            // 1000 * 60 * 30 = 1,800,000 ms.
            startCountDown(1000L * 60 * mPaperBean.getTimespent());
        } else {
            mQuestionList = (ArrayList<QuestionBean>) bundle.getSerializable("extra_2");
            mContentId = bundle.getInt("extra_3", 0);
        }
        // Runs before the fragments are built, so each fragment gets a question whose type-3
        // options are already rewritten.
        updateItemAnswer();
        mCurrentItem = 0;
        setViewsOnClickListener(R.id.ivCollect, R.id.ivRemark, R.id.ivAnswerCard, R.id.tvLookAnswer, R.id.tvVoice,
                R.id.tvUpload, R.id.tvLookContent, R.id.tvComment, R.id.tvVoice, R.id.ivMore);

        // One fragment per question, in list order, so pager positions line up with list indices.
        mFragments = new ArrayList<>();
        for (QuestionBean questionBean : mQuestionList) {
            mFragments.add(QuestionTypeFragment.newInstance(questionBean, mType));
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Must update before resetView, which reads the question at mCurrentItem.
                mCurrentItem = i;
                resetView();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(mCurrentItem);
        // Fills the header for the first page directly, without waiting for the page listener to
        // fire on the initial position.
        resetView();
    }

    /**
     * 处理判断题选项
     */
    private void updateItemAnswer() {
        for (QuestionBean questionBean : mQuestionList) {
            if (questionBean.getQuestion_type() == 3) {
                //判断题整合
                ArrayList<AnswerBean> answerList = questionBean.getItem();
                if (answerList == null || answerList.isEmpty()) {
                    continue;
                }
                int optionCount = answerList.size();
                // Read before the rewrite because both options' answer flags are overwritten
                // further down.
                int answer = answerList.get(0).getAnswer();
                if (optionCount == 1) {
                    AnswerBean answerBean = answerList.get(0);
                    answerBean.setTitle("<p>" + getString(R.string.app_correct) + "</p>");
                    answerBean.setPrefix("1");
                    answerBean = new AnswerBean();
                    // The flag copied here is replaced by the assignment below in either branch.
                    answerBean.setAnswer(answerList.get(0).getAnswer());
                    answerBean.setPrefix("0");
                    answerBean.setTitle("<p>" + getString(R.string.app_error) + "</p>");
                    answerList.add(answerBean);
                } else {
                    AnswerBean answerBean = answerList.get(0);
                    answerBean.setPrefix("1");
                    answerBean.setTitle("<p>" + getString(R.string.app_correct) + "</p>");
                    answerBean = answerList.get(1);
                    answerBean.setPrefix("0");
                    answerBean.setTitle("<p>" + getString(R.string.app_error) + "</p>");
                }

                if (answer == 1) {
                    answerList.get(0).setAnswer(1);
                    answerList.get(1).setAnswer(0);
                } else {
                    answerList.get(0).setAnswer(0);
                    answerList.get(1).setAnswer(1);
                }
            }
        }
    }

    /**
     * Refreshes the header for mCurrentItem: any favorite above 0 shows as collected, and
     * numbering is 1-based, so index 4 of 10 shows "5" and "/10".
     */
    private void resetView() {
        QuestionBean bean = mQuestionList.get(mCurrentItem);
        setImage(R.id.ivCollect, bean.getFavorite() > 0 ? R.drawable.app_collect_on : R.drawable.app_collect_off);
        setText(R.id.tvNum, String.valueOf(mCurrentItem + 1));
        setText(R.id.tvTotal, "/" + mQuestionList.size());
        setImage(R.id.ivRemark, bean.isRemark() ? R.drawable.app_remark_on : R.drawable.app_remark_off);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_question;
    }

    @Override
    protected DoQuestionContract.Presenter onCreatePresenter() {
        return new DoQuestionPresenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The answer card button is made visible only in exam mode, where mPaperBean and
            // mStartAnswerBean are set.
            case R.id.ivAnswerCard:
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra", mPaperBean);
                bundle.putInt("extra_2", mStartAnswerBean.getId());
                openActivity(AnswerCardActivity.class, bundle);
                break;
            case R.id.ivCollect:
                // Remembers which question the request is for, so the success callback updates
                // that question even if the user has paged away.
                mCollectItem = mCurrentItem;
                // Only a favorite of 0 triggers collect; any other value cancels.
                if (mQuestionList.get(mCurrentItem).getFavorite() == 0)
                    getPresenter().collectQuestion(mQuestionList.get(mCurrentItem).getId());
                else
                    getPresenter().cancelCollectQuestion(mQuestionList.get(mCurrentItem).getId());
                break;
            case R.id.ivMore:
                Bundle bundle2 = new Bundle();
                // FeedBackActivity sends this 2 as the feedback type with the submission.
                bundle2.putInt("extra", 2);
                openActivity(FeedBackActivity.class, bundle2);
                break;
            case R.id.ivRemark:
                QuestionBean bean = mQuestionList.get(mCurrentItem);
                // The remark is toggled only on the local question object; no request is sent.
                bean.setRemark(!bean.isRemark());
                setImage(R.id.ivRemark, bean.isRemark() ? R.drawable.app_remark_on : R.drawable.app_remark_off);
                break;
            case R.id.tvComment:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("extra", 2);
                bundle1.putInt("extra_2", mQuestionList.get(mCurrentItem).getId());
                openActivity(CommentListActivity.class, bundle1);
                break;
            case R.id.tvLookAnswer:
                QuestionBean questionBean = mQuestionList.get(mCurrentItem);
                // An answered question is never submitted again.
                if (questionBean.isAnswered()) {
                    return;
                }
                String answer = "";
                // Types 4 and 5 take the answer text stored on the question, not the selected
                // options.
                if (questionBean.getQuestion_type() == 4 || questionBean.getQuestion_type() == 5) {
                    answer = questionBean.getAnswer();
                    if (TextUtils.isEmpty(answer)) {
                        showToast(R.string.app_please_input_answer);
                        return;
                    }
                } else {
                    // Joins the prefixes of the selected options in list order, so picking options
                    // with prefixes "A" and "C" gives "AC"; a type-3 question yields "1" or "0".
                    int selectCount = 0;
                    for (AnswerBean answerBean : questionBean.getItem()) {
                        if (answerBean.isSelect()) {
                            if (selectCount == 0) {
                                answer = answerBean.getPrefix();
                            } else {
                                answer = answer + answerBean.getPrefix();
                            }
                            selectCount++;
                        }
                    }
                    if (TextUtils.isEmpty(answer)) {
                        showToast(R.string.app_please_select_answer);
                        return;
                    }
                }

                // The question is marked answered and its result shown before the upload starts;
                // contentPracticeSuccess adds nothing afterwards.
                mQuestionList.get(mCurrentItem).setAnswered(true);
                mFragments.get(mCurrentItem).showResult(true);
                mFragments.get(mCurrentItem).getCommentList();
                // 上传答案
                getPresenter().contentPractice(questionBean.getId(), answer);
                break;
            case R.id.tvLookContent:
                getPresenter().getQuestionContent(mQuestionList.get(mCurrentItem).getId());
                break;
            case R.id.tvUpload:
                //提交解析方法
                showSelectPhotoTypeDialog(1);
                break;
            case R.id.tvVoice:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("extra", 1);
                openActivity(SearchActivity.class, bundle3);
                break;
            default:
                break;
        }
    }

    @Override
    public void contentPracticeSuccess() {

    }

    @Override
    public void collectQuestionSuccess() {
        // Applies to the question the request was sent for; the icon changes only while it is shown.
        mQuestionList.get(mCollectItem).setFavorite(1);
        if (mCollectItem == mCurrentItem) setImage(R.id.ivCollect, R.drawable.app_collect_on);
        showToast(R.string.app_collect_success);
    }

    @Override
    public void cancelCollectQuestionSuccess() {
        // Mirrors collectQuestionSuccess: it clears the favorite of the question the request was
        // sent for.
        mQuestionList.get(mCollectItem).setFavorite(0);
        if (mCollectItem == mCurrentItem) setImage(R.id.ivCollect, R.drawable.app_collect_off);
        showToast(R.string.app_cancel_collect_success);
    }

    @Override
    public void contentUploadVideoSuccess() {
        showToast(R.string.app_upload_success);
    }

    /**
     * A null result does nothing; otherwise the single item is wrapped in a list, because
     * AITeachActivity is given a list under "extra".
     */
    @Override
    public void getQuestionContentSuccess(CourseContentBean bean) {
        if (bean == null) {
            return;
        }
        ArrayList<CourseContentBean> list = new ArrayList<>();
        list.add(bean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", list);
        openActivity(AITeachActivity.class, bundle);
    }

    @Override
    public void fileUploadSuccess(String filePath) {
        // The uploaded path goes to the question the image was picked for.
        mFragments.get(mUploadItem).setUploadImageUrl(filePath);
    }

    /**
     * Records the current question before the upload starts, so fileUploadSuccess hands the
     * returned path to the right fragment.
     */
    @Override
    public void onGetImageWithUri(Uri uri) {
        File file = new File(MediaStoreUtil.INSTANCE.getRealPathFromUri(this, uri));
        mUploadItem = mCurrentItem;
        getPresenter().fileUpload(file);
    }

    /**
     * Video uploads are tied to mContentId, with an empty second argument.
     */
    @Override
    public void onGetVideoWithUri(Uri uri) {
        // 上传视频文件
        File file;
        // A uri ending in "output.mp4" is resolved to the app's save path for that file name
        // instead of through MediaStore.
        if (uri.toString().endsWith("output.mp4")) {
            file = new File(BaseUtils.StaticParams.getSaveFilePath(this, "output.mp4"));
        } else {
            file = new File(MediaStoreUtil.INSTANCE.getRealPathFromUri(this, uri));
        }
        getPresenter().contentUploadVideo(mContentId, "", file);
    }

    /**
     * Does nothing for a non-positive total. Otherwise it replaces any running timer with one that
     * ticks every second, then writes the starting time at once rather than waiting for the first
     * tick. At the end it only shows "00:00:00".
     */
    private void startCountDown(long total) {
        if (total <= 0L)
            return;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(total, 1000L) {
            @Override
            public void onTick(long l) {
                // Turns milliseconds left into whole seconds: 3,725,000 gives 3725 s, which is 1
                // hour, 2 minutes and 5 seconds.
                l = l / 1000;
                int hour = (int) (l / 3600);
                int minute = (int) ((l % 3600) / 60);
                int second = (int) ((l % 3600) % 60);
                setText(R.id.tvTime, BaseUtils.StaticParams.getNewText(hour) + ":" + BaseUtils.StaticParams.getNewText(minute) + ":" +
                        BaseUtils.StaticParams.getNewText(second));
            }

            @Override
            public void onFinish() {
                setText(R.id.tvTime, "00:00:00");

            }
        };
        mCountDownTimer.start();
        total = total / 1000;
        int hour = (int) (total / 3600);
        int minute = (int) ((total % 3600) / 60);
        int second = (int) ((total % 3600) % 60);
        setText(R.id.tvTime, BaseUtils.StaticParams.getNewText(hour) + ":" + BaseUtils.StaticParams.getNewText(minute) + ":" +
                BaseUtils.StaticParams.getNewText(second));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to the views of a destroyed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * "finish_one_activity" closes this screen. "to_question_index" must hold an Integer; moving
     * the pager fires onPageSelected, which updates mCurrentItem and the header. Any other message
     * goes to the base class.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(HashMap<String, Object> data) {
        if (data == null) {
            return;
        }
        if (data.containsKey("finish_one_activity")) {
            finish();
        } else if (data.containsKey("to_question_index")) {
            int index = (int) data.get("to_question_index");
            ViewPager viewPager = findViewById(R.id.viewPager);
            viewPager.setCurrentItem(index);
        } else {
            super.onReceive(data);
        }
    }
}
