/*
 * Lists the papers of one catalog in a two-column grid and opens either an exercise or a report
 * for the tapped paper. The catalog id arrives as int extra "extra" and is kept in mCatalogId,
 * which is reused when starting an answer session and when tagging the paper. A paper already
 * attempted goes through answerReport to DoQuestionReportActivity. Otherwise the chain is
 * getPaperQuestions, then startAnswer, then DoQuestionActivity, each step started from the
 * previous step's success callback. An event carrying the key "finish_one_activity" closes this
 * screen.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.PaperAdapter;
import com.selratra.ssx.contract.RealQuestionExerciseContract;
import com.selratra.ssx.presenter.RealQuestionExercisePresenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 真题练习页
 */
public class RealQuestionExerciseActivity extends BaseActivity<RealQuestionExerciseContract.Presenter> implements RealQuestionExerciseContract.View {
    private PaperAdapter mAdapter;
    /**
     * Catalog id from the intent, 0 when the extra is absent. It is used for the list request, the
     * answer session and the paper's category id.
     */
    private int mCatalogId;

    @Override
    protected RealQuestionExerciseContract.Presenter onCreatePresenter() {
        return new RealQuestionExercisePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_question_exercise;
    }

    @Override
    protected void onCreated(Bundle state) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        mCatalogId = getIntent().getIntExtra("extra", 0);
        getPresenter().getListPapers(mCatalogId);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
    }

    private PaperAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PaperAdapter(this);
            // Only ivNext is registered, so taps elsewhere on a card never reach the listener
            // below.
            mAdapter.addChildClickViewIds(R.id.ivNext);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    PaperBean paperBean = mAdapter.getItem(position);
                    // A paper counts as attempted only when its item info exists and timespent is
                    // above 0. Example: info present with timespent 0 still starts a new exercise.
                    if (paperBean.getMypaperItemInfo() != null && paperBean.getMypaperItemInfo().getTimespent() > 0) {
                        //展示解析
                        getPresenter().answerReport(paperBean);
                    } else {
                        //开始做题
                        getPresenter().getPaperQuestions(mAdapter.getItem(position));
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void getListPaperSuccess(ArrayList<PaperBean> list) {
        // setNewInstance replaces the whole list with the received one rather than appending.
        getAdapter().setNewInstance(list);
    }

    @Override
    public void getQuestionsSuccess(PaperBean paperBean, ArrayList<QuestionBean> list) {
        //1.获取试卷题目列表
        if (list == null || list.isEmpty()) {
            return;
        }
        // The questions are stored on the bean so that they travel with it in the bundle to
        // DoQuestionActivity.
        paperBean.setQuestions(list);
        //2.开始考试
        getPresenter().startAnswer(mCatalogId, paperBean);
    }

    @Override
    public void startAnswerSuccess(PaperBean paperBean, StartAnswerBean answerBean) {
        // The catalog id is written onto the paper just before it is handed to the next screen.
        paperBean.setCategoryId(mCatalogId);
        Bundle bundle = new Bundle();
        // Bundle layout: "extra" is the mode value 1, "extra_2" the paper with its questions,
        // "extra_3" the session returned by startAnswer.
        bundle.putInt("extra", 1);
        bundle.putSerializable("extra_2", paperBean);
        bundle.putSerializable("extra_3", answerBean);
        openActivity(DoQuestionActivity.class, bundle);
    }

    @Override
    public void getAnswerReportSuccess(PaperBean paperBean, PaperSubmitBean submitBean) {
        // Without a submit result no report screen is opened.
        if (submitBean == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", submitBean);
        bundle.putSerializable("extra_2", paperBean);
        openActivity(DoQuestionReportActivity.class, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onReceive(HashMap<String, Object> map) {
        // Handled on the main thread. The finish key takes priority, and every other event map is
        // passed on to the base class.
        if (map == null)
            return;
        if (map.containsKey("finish_one_activity")) {
            finish();
        } else {
            super.onReceive(map);
        }
    }
}
