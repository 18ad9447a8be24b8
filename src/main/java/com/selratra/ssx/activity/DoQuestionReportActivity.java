/*
 * Shows the report for a submitted paper: score, time used, rank, highest score, accuracy, and the
 * submitted questions grouped by type for AnswerCardAdapter. "Answer again" fetches the paper's
 * questions, starts a new attempt, then opens DoQuestionActivity in exam mode and closes this
 * report. The rank button opens PaperRankActivity with the same paper.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.QuestionTypeBean;
import com.common.lib.bean.StartAnswerBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.AnswerCardAdapter;
import com.selratra.ssx.contract.DoQuestionReportContract;
import com.selratra.ssx.presenter.DoQuestionReportPresenter;

import java.util.ArrayList;

/**
 * 答题报告
 */
public class DoQuestionReportActivity extends BaseActivity<DoQuestionReportContract.Presenter> implements DoQuestionReportContract.View {

    /**
     * Submission result from "extra"; every figure and the grouped question list come from it.
     */
    private PaperSubmitBean mPaperSubmitBean;

    /**
     * Paper from "extra_2", reused for the rank screen and for starting another attempt.
     */
    private PaperBean mPaper;

    private AnswerCardAdapter mAdapter;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        mPaperSubmitBean = (PaperSubmitBean) getIntent().getSerializableExtra("extra");
        mPaper = (PaperBean) getIntent().getSerializableExtra("extra_2");
        setImage(R.id.ivLeft, R.drawable.app_white_back);
        setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);
        setTextColor(R.id.tvRight, R.color.color_ff_ff_ff);
        setText(R.id.tvTitle, R.string.app_answer_question_report);
        setText(R.id.tvRight, R.string.app_answer_again);
        setViewVisible(R.id.tvRight);

        setText(R.id.tvScore, String.valueOf(mPaperSubmitBean.getScore()));

        // Time used is split from seconds: 3725 gives 1 hour, 2 minutes and 5 seconds.
        int hour = (int) (mPaperSubmitBean.getUsetime() / 3600);
        int minute = (int) ((mPaperSubmitBean.getUsetime() % 3600) / 60);
        int second = (int) ((mPaperSubmitBean.getUsetime() % 3600) % 60);
        setText(R.id.tvTime, getString(R.string.app_answer_tine_xxx, BaseUtils.StaticParams.getNewText(hour) + ":" +
                BaseUtils.StaticParams.getNewText(minute) + ":" + BaseUtils.StaticParams.getNewText(second)));

        setText(R.id.tvRank, String.valueOf(mPaperSubmitBean.getRanking()));
        setText(R.id.tvHighestGrade, String.valueOf(mPaperSubmitBean.getHighestScore()));
        setText(R.id.tvCorrectRate, mPaperSubmitBean.getAccuracy() + "%");
        setText(R.id.tvScore, String.valueOf(mPaperSubmitBean.getScore()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //线性布局，纵向
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        setViewsOnClickListener(R.id.tvLookRank, R.id.tvRight);
        ArrayList<QuestionBean> questions = mPaperSubmitBean.getQuestionList();
        QuestionTypeBean questionTypeBean = null;
        int index = 1;
        ArrayList<QuestionTypeBean> list = new ArrayList<>();
        // Numbers the questions from 1 in submitted order across all types, then groups them by
        // type in order of first appearance. Types 1, 1, 2, 1 give group 1 holding questions 1, 2
        // and 4, then group 2 holding question 3.
        for (QuestionBean questionBean : questions) {
            questionBean.setIndex(index);
            questionTypeBean = null;
            for (QuestionTypeBean item : list) {
                if (questionBean.getQuestionType() == item.getType()) {
                    questionTypeBean = item;
                    break;
                }
            }
            if (questionTypeBean == null) {
                questionTypeBean = new QuestionTypeBean();
                questionTypeBean.setType(questionBean.getQuestionType());
                questionTypeBean.setQuestions(new ArrayList<>());
                //按题型查找对应的名称资源ID
                int resId = getResources().getIdentifier("app_question_type_" + questionTypeBean.getType(),
                        "string", getPackageName());
                questionTypeBean.setQuestionTypeName(getString(resId));
                list.add(questionTypeBean);
            }
            questionTypeBean.getQuestions().add(questionBean);
            index++;
        }
        getAdapter().setNewInstance(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_question_report;
    }

    @Override
    protected DoQuestionReportContract.Presenter onCreatePresenter() {
        return new DoQuestionReportPresenter(this);
    }

    /**
     * Created on first use; this screen passes mode 1 to the adapter.
     */
    private AnswerCardAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AnswerCardAdapter(this, 1);
        }
        return mAdapter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLookRank:
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra", mPaper);
                openActivity(PaperRankActivity.class, bundle);
                break;
            case R.id.tvRight:
                // Starts the retry chain, which continues in getQuestionsSuccess and
                // startAnswerSuccess.
                getPresenter().getPaperQuestions(mPaper);
                break;
        }
    }

    @Override
    public void getQuestionsSuccess(PaperBean paperBean, ArrayList<QuestionBean> questions) {
        // With no questions returned, no new attempt is started.
        if (questions == null || questions.isEmpty()) {
            return;
        }
        paperBean.setQuestions(questions);
        getPresenter().startAnswer(paperBean.getCategoryId(), paperBean);
    }

    @Override
    public void startAnswerSuccess(PaperBean paperBean, StartAnswerBean startAnswerBean) {
        // These extras match what DoQuestionActivity reads for exam mode; finishing keeps this
        // report off the back stack.
        Bundle bundle = new Bundle();
        bundle.putInt("extra", 1);
        bundle.putSerializable("extra_2", paperBean);
        bundle.putSerializable("extra_3", startAnswerBean);
        openActivity(DoQuestionActivity.class, bundle);
        finish();
    }
}
