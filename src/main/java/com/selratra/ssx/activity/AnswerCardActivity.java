/*
 * Shows an answer card for the paper passed in "extra": it numbers the questions from 1, marks
 * each as answered, groups them by question type in order of first appearance and hands the groups
 * to AnswerCardAdapter. Submit warns first if any question is unanswered, then sends one map per
 * question with the answer id through the presenter. On success it posts an event to close one
 * activity, opens the report with the result and the paper, and finishes.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.AnswerBean;
import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.QuestionTypeBean;
import com.common.lib.interfaces.OnClickCallback;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.AnswerCardAdapter;
import com.selratra.ssx.contract.AnswerCardContract;
import com.selratra.ssx.presenter.AnswerCardPresenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AnswerCardActivity extends BaseActivity<AnswerCardContract.Presenter> implements AnswerCardContract.View {

    private PaperBean mPaper;
    private ArrayList<QuestionBean> mQuestionList;
    private AnswerCardAdapter mAdapter;
    /**
     * Id of the answer sheet from "extra_2", sent with every submission.
     */
    private int mAnswerId;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_answer_card);
        mPaper = (PaperBean) getIntent().getSerializableExtra("extra");
        mAnswerId = getIntent().getIntExtra("extra_2", 0);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The same lazily created adapter is attached and set, so both calls see one instance.
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        // Group the questions by type and mark which ones have been answered
        ArrayList<QuestionTypeBean> typeList = new ArrayList<>();
        // Questions are numbered 1..n in paper order, so the card labels match the order of the
        // paper.
        int index = 1;
        mQuestionList = mPaper.getQuestions();
        for (QuestionBean bean : mQuestionList) {
            bean.setIndex(index++);
            // Types 4 and 5 count as answered when their text answer is non-empty; every other type
            // counts when at least one option is selected.
            if (bean.getQuestion_type() != 4 && bean.getQuestion_type() != 5) {
                boolean isAnswered = false;
                for (AnswerBean b : bean.getItem()) {
                    if (b.isSelect()) {
                        isAnswered = true;
                        break;
                    }
                }
                bean.setAnswered(isAnswered);
            } else {
                bean.setAnswered(!TextUtils.isEmpty(bean.getAnswer()));
            }
            QuestionTypeBean typeBean = null;
            // A linear search keeps groups in order of first appearance; for example, types 1, 3,
            // 1 give group 1 with questions 1 and 3, then group 3 with question 2.
            for (QuestionTypeBean questionTypeBean : typeList) {
                if (bean.getQuestion_type() == questionTypeBean.getType()) {
                    typeBean = questionTypeBean;
                    break;
                }
            }
            if (typeBean == null) {
                typeBean = new QuestionTypeBean();
                typeBean.setType(bean.getQuestion_type());
                typeBean.setQuestions(new ArrayList<>());
                // The group name is the string resource "app_question_type_" plus the type, e.g.
                // type 2 looks up app_question_type_2; a type without such a resource gives id 0,
                // and getString then throws.
                int id = getResources().getIdentifier("app_question_type_" + typeBean.getType(),
                        "string", getPackageName());
                typeBean.setQuestionTypeName(getString(id));
                typeList.add(typeBean);
            }
            typeBean.getQuestions().add(bean);
        }
        getAdapter().setNewInstance(typeList);
        setViewsOnClickListener(new int[]{R.id.tvSubmit});
    }

    private AnswerCardAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AnswerCardAdapter(this);
        }
        return mAdapter;
    }

    @Override
    protected AnswerCardContract.Presenter onCreatePresenter() {
        return new AnswerCardPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                // The dialog appears at the first unanswered question and the loop returns, so
                // submitting then depends only on the user's choice.
                for (QuestionBean bean : mQuestionList) {
                    if (!bean.isAnswered()) {
                        showTwoBtnDialog(getString(R.string.app_submit_answer_tip),
                                getString(R.string.app_cancel), getString(R.string.app_ok),
                                new OnClickCallback() {
                                    @Override
                                    public void onClick(int resId) {
                                        // Only the second button submits; cancelling leaves the
                                        // card open.
                                        if (resId == R.id.btn2) {
                                            submitAnswers();
                                        }
                                    }
                                });
                        return;
                    }
                }
                submitAnswers();
                break;
        }
    }

    private void submitAnswers() {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        for (QuestionBean bean : mQuestionList) {
            HashMap<String, Object> map = new HashMap<>();
            result.add(map);
            map.put("questionId", bean.getId());
            map.put("questionType", bean.getQuestion_type());
            String chooseAnswer;
            int questionType = bean.getQuestion_type();
            // For types 1 to 3, the prefixes of the selected options are joined in option order,
            // e.g. A and C selected give "AC"; with none selected the value is "".
            if (questionType == 1 || questionType == 2 || questionType == 3) {
                chooseAnswer = "";
                int selectCount = 0;
                for (AnswerBean answer : bean.getItem()) {
                    if (answer.isSelect()) {
                        if (selectCount == 0) {
                            chooseAnswer = answer.getPrefix();
                        } else {
                            chooseAnswer += answer.getPrefix();
                        }
                        selectCount++;
                    }
                }
            } else {
                // Every other type sends its text answer together with its pictures and a fixed
                // score of 1.
                chooseAnswer = bean.getAnswer();
                map.put("pictures", bean.getPictures());
                map.put("score", 1);
            }
            map.put("choose", chooseAnswer);
        }
        getPresenter().commitAnswerAll(mAnswerId, result);
    }

    @Override
    public void commitAnswerAllSuccess(PaperSubmitBean result) {
        HashMap<String, Object> map = new HashMap<>();
        // Subscribers receive a map keyed "finish_one_activity" through EventBus, which closes a
        // screen before the report opens.
        map.put("finish_one_activity", "");
        EventBus.getDefault().post(map);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", result);
        bundle.putSerializable("extra_2", mPaper);
        openActivity(DoQuestionReportActivity.class, bundle);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_card;
    }
}
