/*
 * Shows a question-bank page for one course: a left list of sub-courses, a right list holding the
 * chosen row's children, an accuracy ring with stats, and four buttons. setCourseBean picks the
 * course; when no detail is cached it asks the presenter for one and fills both lists from the
 * bean meanwhile, and getCourseDetailSuccess stores the reply in mDetail and redraws through
 * resetView. mSelectSubCourse is shared by the buttons and pull-to-refresh, which both do nothing
 * useful until it is set. View work is skipped while getView() is null, and initView redraws from
 * a cached detail when the view is made again.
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
import com.common.lib.bean.QuestionBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.view.CircularProgressView;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.CollectQuestionActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.RealQuestionExerciseActivity;
import com.selratra.ssx.activity.WrongQuestionActivity;
import com.selratra.ssx.adapter.CourseLeftAdapter;
import com.selratra.ssx.adapter.CourseRightAdapter;
import com.selratra.ssx.contract.QuestionBankItemContract;
import com.selratra.ssx.presenter.QuestionBankItemPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class QuestionBankItemFragment extends BaseFragment<QuestionBankItemContract.Presenter> implements QuestionBankItemContract.View, OnRefreshListener {

    /**
     * Built lazily by getCourseLeftAdapter; its click listener drives what the right adapter
     * shows.
     */
    private CourseLeftAdapter mCourseLeftAdapter;
    private CourseRightAdapter mCourseRightAdapter;

    /**
     * Last course detail from the presenter; null until it arrives, and cleared when setCourseBean
     * switches to another course id.
     */
    private MyStudyCourseDetailBean mDetail;
    /**
     * Course from the last setCourseBean call; its id goes to the random exam request, the real
     * exercise screen and every refresh.
     */
    private CourseBean mSelectSubCourse;

    @Override
    protected QuestionBankItemContract.Presenter onCreatePresenter() {
        return new QuestionBankItemPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_bank_item;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        //初始化左边布局
        RecyclerView rvLeft = rootView.findViewById(R.id.leftRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvLeft.setLayoutManager(layoutManager);
        getCourseLeftAdapter().onAttachedToRecyclerView(rvLeft);
        rvLeft.setAdapter(getCourseLeftAdapter());

        //初始化右边布局
        RecyclerView rvRight = rootView.findViewById(R.id.rightRecyclerView);
        LinearLayoutManager layoutManagerR = new LinearLayoutManager(getActivity());
        layoutManagerR.setOrientation(RecyclerView.VERTICAL);
        rvRight.setLayoutManager(layoutManagerR);
        getCourseRightAdapter().onAttachedToRecyclerView(rvRight);
        rvRight.setAdapter(getCourseRightAdapter());

        // The four buttons are handled in onClick below.
        setViewsOnClickListener(new int[]{R.id.tvRandExam, R.id.tvRealExercise, R.id.tvDoWrong, R.id.tvCollectQuestion});

        SmartRefreshLayout smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        // Only pull-down refresh is used; there is no paging here.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(this);

        // A view made again after the detail loaded is redrawn from the cached detail without a
        // new request.
        if (mDetail != null) {
            resetView();
        }
    }

    @Override
    public void onClick(View v) {
        // Collect and wrong-question screens need no course, but the two exam buttons do nothing
        // until a course has been set.
        switch (v.getId()) {
            case R.id.tvCollectQuestion: {
                openActivity(CollectQuestionActivity.class);
            }
            return;
            case R.id.tvDoWrong: {
                openActivity(WrongQuestionActivity.class);
            }
            return;
            case R.id.tvRandExam: {
                if (mSelectSubCourse == null) {
                    return;
                }
                // The questions come back through getQuestionsSuccess, which opens the answering
                // screen.
                getPresenter().getRandomQuestions(mSelectSubCourse.getId());
            }
            return;
            case R.id.tvRealExercise: {
                if (mSelectSubCourse == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("extra", mSelectSubCourse.getId());
                openActivity(RealQuestionExerciseActivity.class, bundle);
            }
            return;
        }
    }

    /**
     * Clicking a left row marks it selected and swaps the right list to that row's sub-list, so
     * the right side always follows the left selection.
     */
    private CourseLeftAdapter getCourseLeftAdapter() {
        if (mCourseLeftAdapter == null) {
            mCourseLeftAdapter = new CourseLeftAdapter(getActivity());
            mCourseLeftAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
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
            mCourseRightAdapter = new CourseRightAdapter(getActivity(), 3);
        }
        return mCourseRightAdapter;
    }

    /**
     * A call made before the view exists is dropped entirely, so mSelectSubCourse stays unchanged
     * and nothing is fetched.
     */
    public void setCourseBean(CourseBean bean) {
        if (this.getView() == null) {
            return;
        }
        // Choosing a different course drops the cached detail so the fetch branch runs; for
        // example, going from id 7 to id 9 clears mDetail, while a second call with id 7 keeps it.
        if (mSelectSubCourse != null && mSelectSubCourse.getId() != bean.getId()) mDetail = null;
        mSelectSubCourse = bean;
        // Only the first call for a course fetches its detail; it fills both lists from the bean's
        // own sub-list until the detail arrives. Later calls for the same course keep the cached
        // detail and only replace mSelectSubCourse, which the buttons and refresh use.
        if (mDetail == null) {
            getPresenter().getCourseDetail(mSelectSubCourse.getId());
            getCourseLeftAdapter().setNewInstance(mSelectSubCourse.getSub());
            getCourseLeftAdapter().setSelectIndex(0);
            // A null or empty sub-list leaves the right list holding whatever it had before.
            if (mSelectSubCourse.getSub() != null && !mSelectSubCourse.getSub().isEmpty()) {
                getCourseRightAdapter().setNewInstance(mSelectSubCourse.getSub().get(0).getSub());
            }
        } else {
            resetView();
        }
    }

    /**
     * Needs mDetail to be non-null; the first row is selected, and its children fill the right
     * list just as in the bean-based branch of setCourseBean.
     */
    private void resetView() {
        if (this.getView() == null) {
            return;
        }
        getCourseLeftAdapter().setNewInstance(mDetail.getList());
        getCourseLeftAdapter().setSelectIndex(0);
        if (mDetail.getList() != null && !mDetail.getList().isEmpty()) {
            getCourseRightAdapter().setNewInstance(mDetail.getList().get(0).getSub());
        }
        ((CircularProgressView) this.getView().findViewById(R.id.correct_progress)).setProgress((int) (mDetail.getAccuracy() + 0.5), 500L);
        // The ring above gets the accuracy rounded to the nearest whole number by adding 0.5 and
        // truncating (87.6 gives 88), while this text shows the unrounded value.
        setText(R.id.tvCorrectRate, String.valueOf(mDetail.getAccuracy()));
        setText(R.id.tvRank, String.valueOf(mDetail.getRanking()));
        setText(R.id.tvNum, String.valueOf(mDetail.getAnswerTimes()));
    }

    @Override
    public void getQuestionsSuccess(ArrayList<QuestionBean> beans) {
        // An empty or missing list only shows a toast and opens no screen.
        if (beans == null || beans.isEmpty()) {
            showToast(R.string.app_content_no_questions);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra", 0);//0为随机考试
        // The whole question list travels to the answering screen as a serializable extra.
        bundle.putSerializable("extra_2", beans);
        openActivity(DoQuestionActivity.class, bundle);
    }

    @Override
    public void getCourseDetailSuccess(int courseId, MyStudyCourseDetailBean bean) {
        mDetail = bean;
        resetView();
        // Success and failure both end the refresh spinner, so a refresh started in onRefresh
        // always stops.
        finishRefresh();
    }

    @Override
    public void getCourseDetailFailed() {
        // On failure the old detail and lists stay on screen.
        finishRefresh();
    }

    private void finishRefresh() {
        if (getView() == null) {
            return;
        }
        ((SmartRefreshLayout) this.getView().findViewById(R.id.smartRefreshLayout)).finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // With no course chosen there is nothing to request, so the spinner is stopped at once
        // instead of spinning with no reply to end it.
        if (mSelectSubCourse == null) {
            finishRefresh();
            return;
        }
        // The reply arrives in getCourseDetailSuccess or getCourseDetailFailed, and each of them
        // ends the spinner.
        getPresenter().getCourseDetail(mSelectSubCourse.getId());
    }
}
