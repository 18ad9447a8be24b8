/*
 * Shows an answer sheet grouped by question type: each group row has a title, a divider and a
 * nested five-column grid of question numbers drawn by AnswerCardSubAdapter. The nested adapter is
 * created once per recycled row and afterwards only gets new data. In type 0, tapping a number
 * posts that question's index minus one on EventBus and closes the hosting Activity.
 */
package com.selratra.ssx.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.QuestionTypeBean;
import com.selratra.ssx.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AnswerCardAdapter extends BaseQuickAdapter<QuestionTypeBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Passed on to every nested grid adapter. Only 0 attaches the jump-to-question click.
     */
    private int mType;

    public AnswerCardAdapter(Context context) {
        super(R.layout.item_answer_card);
        mContext = context;
    }

    public AnswerCardAdapter(Context context, int type) {
        this(context);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionTypeBean item) {
        helper.setText(R.id.tvTitle, item.getQuestionTypeName())
                .setVisible(R.id.line, helper.getAdapterPosition() < getItemCount() - 1);
        RecyclerView recyclerView = helper.getView(R.id.itemRecyclerView);
        AnswerCardSubAdapter subAdapter;
        // A recycled row already holds its grid and adapter, so the setup and the listener happen
        // only the first time.
        if (recyclerView.getAdapter() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            subAdapter = new AnswerCardSubAdapter(mContext, mType);
            subAdapter.onAttachedToRecyclerView(recyclerView);
            recyclerView.setAdapter(subAdapter);
            if (mType == 0) {
                subAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        QuestionBean questionBean = ((AnswerCardSubAdapter) adapter).getItem(position);
                        HashMap<String, Integer> params = new HashMap<>();
                        // Posted as getIndex() minus one, so an index of 5 is posted as 4.
                        params.put("to_question_index", questionBean.getIndex() - 1);
                        // The cast on the next step needs mContext to be an Activity, which is
                        // then finished right after the post.
                        EventBus.getDefault().post(params);
                        ((Activity) mContext).finish();
                    }
                });
            }
        } else {
            subAdapter = (AnswerCardSubAdapter) recyclerView.getAdapter();
        }
        // Each bind replaces the grid's list with this group's questions.
        subAdapter.setNewInstance(item.getQuestions());
        subAdapter.notifyDataSetChanged();
    }
}
