/*
 * Shows the user's wrong questions as fetched by the presenter and opens DoQuestionActivity when
 * an item is tapped. onCreated asks for the list and wires the RecyclerView.
 * getWrongQuestionsSuccess fills the adapter and switches between the list and the empty view.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.QuestionBean;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.QuestionCollectAdapter;
import com.selratra.ssx.contract.WrongQuestionContract;
import com.selratra.ssx.presenter.WrongQuestionPresenter;

import java.util.ArrayList;

public class WrongQuestionActivity extends BaseActivity<WrongQuestionContract.Presenter>
    implements WrongQuestionContract.View {

  private QuestionCollectAdapter mAdapter;

  @Override protected void onCreated(Bundle savedInstanceState) {
    setTopStatusBarStyle(findViewById(R.id.topView));
    setText(R.id.tvTitle, R.string.app_my_wrong_question);
    // getAdapter creates the adapter on first use, so this setup and the result callback share one
    // instance whichever runs first.
    getPresenter().getWrongQuestions();
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    getAdapter().onAttachedToRecyclerView(recyclerView);
    recyclerView.setAdapter(getAdapter());
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_wrong_question;
  }

  private QuestionCollectAdapter getAdapter() {
    if (mAdapter == null) {
      mAdapter = new QuestionCollectAdapter(this, 1);
      mAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
          Bundle bundle = new Bundle();
          // DoQuestionActivity receives 0 under "extra" and the adapter's whole current list under
          // "extra_2".
          bundle.putInt("extra", 0);
          bundle.putSerializable("extra_2", (ArrayList<QuestionBean>) mAdapter.getData());
          openActivity(DoQuestionActivity.class, bundle);
        }
      });
    }
    return mAdapter;
  }

  @Override protected WrongQuestionContract.Presenter onCreatePresenter() {
    return new WrongQuestionPresenter(this);
  }

  /**
   * No views are registered for clicks here.
   */
  @Override public void onClick(View view) {
  }

  @Override public void getWrongQuestionsSuccess(ArrayList<QuestionBean> datas) {
    getAdapter().setNewInstance(datas);
    // The item count is checked after the new data is set, so an empty result shows emptyView in
    // place of the list.
    if (getAdapter().getItemCount() == 0) {
      setViewGone(R.id.recyclerView);
      setViewVisible(R.id.emptyView);
    } else {
      setViewVisible(R.id.recyclerView);
      setViewGone(R.id.emptyView);
    }
  }
}
