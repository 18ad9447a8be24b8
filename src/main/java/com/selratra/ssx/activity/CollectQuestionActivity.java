/*
 * Shows the user's collected questions in a vertical list, lets each one be removed from the
 * collection, and opens the question-answering screen. onCreated asks the presenter for the
 * collected questions, and the result arrives in getCollectQuestionsSuccess, which fills the
 * lazily built adapter and switches between the list and the empty view. A tap on a row's cancel
 * icon goes to the presenter, and its success callback removes that same item from the adapter.
 * Tapping a row sends the whole current list to DoQuestionActivity with "extra" set to 0.
 * getQuestionsSuccess opens that screen the same way for a fetched list, or shows a toast when the
 * list is null or empty.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.QuestionBean;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.QuestionCollectAdapter;
import com.selratra.ssx.contract.CollectQuestionContract;
import com.selratra.ssx.presenter.CollectQuestionPresenter;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectQuestionActivity extends BaseActivity<CollectQuestionContract.Presenter>
        implements CollectQuestionContract.View {

    private QuestionCollectAdapter mAdapter;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));

        setText(R.id.tvTitle, R.string.app_my_collect);

        // The request goes out before the RecyclerView is set up. This is fine because the
        // callback reaches the adapter through getAdapter(), which builds it on first use.
        getPresenter().getCollectQuestions();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * Builds the adapter once and caches it in mAdapter. Every caller goes through here, so the
     * listeners are attached only on the first call.
     */
    private QuestionCollectAdapter getAdapter(){
        if(null == mAdapter){
            mAdapter = new QuestionCollectAdapter(this, 0);
            // Registering ivCancel is what routes its clicks to the child-click listener rather
            // than to the row click.
            mAdapter.addChildClickViewIds(R.id.ivCancel);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The item object itself goes to the presenter, so
                    // cancelCollectQuestionSuccess gets back the same object to remove from the
                    // adapter's data.
                    getPresenter().cancelCollectQuestion(mAdapter.getItem(position));
                }
            });
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra", 0);
                    // The tapped position is not used; the full adapter list is passed, not just
                    // the tapped question.
                    bundle.putSerializable("extra_2", (ArrayList<? extends Serializable>) mAdapter.getData());
                    openActivity(DoQuestionActivity.class, bundle);
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_question;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected CollectQuestionContract.Presenter onCreatePresenter() {
        return new CollectQuestionPresenter(this);
    }

    @Override
    public void getCollectQuestionsSuccess(ArrayList<QuestionBean> result) {
        getAdapter().setNewInstance(result);
        // The count is checked after replacing the data, so an empty result hides the list and
        // shows the empty view.
        if(getAdapter().getItemCount() == 0){
            setViewGone(R.id.recyclerView);
            setViewVisible(R.id.emptyView);
        }else{
            setViewVisible(R.id.recyclerView);
            setViewGone(R.id.emptyView);
        }
    }

    @Override
    public void cancelCollectQuestionSuccess(QuestionBean questionBean) {
        // Only the item is removed here; the list and empty-view visibility stay as they were.
        getAdapter().remove(questionBean);
    }

    @Override
    public void getQuestionsSuccess(ArrayList<QuestionBean> result) {
        // A null or empty list stops here with a toast, and DoQuestionActivity is not opened.
        if(result == null || result.isEmpty()){
            showToast(R.string.app_content_no_questions);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra", 0);
        bundle.putSerializable("extra_2", result);
        openActivity(DoQuestionActivity.class, bundle);
    }
}
