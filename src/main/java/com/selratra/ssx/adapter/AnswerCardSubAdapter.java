/*
 * Draws one numbered cell per question in an answer-sheet grid. Type 0 marks answered questions
 * and shows a remark marker. Any other type hides the marker and marks each question by whether
 * getRight() is true.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.QuestionBean;
import com.selratra.ssx.R;

public class AnswerCardSubAdapter extends BaseQuickAdapter<QuestionBean, BaseViewHolder> {

    private Context mContext;
    /**
     * 0 when the one-argument constructor is used. It picks which state the cell reflects.
     */
    private int mType;

    public AnswerCardSubAdapter(Context context) {
        super(R.layout.item_answer_card_sub);
        mContext = context;
    }

    public AnswerCardSubAdapter(Context context, int type) {
        this(context);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionBean item) {
        helper.setText(R.id.tvIndex, String.valueOf(item.getIndex()));

        // The fill tracks answered state only, and the remark marker is shown separately, so a
        // cell can be both unanswered and remarked.
        if (mType == 0) {
            helper.setVisible(R.id.tvRemarked, item.isRemark());
            if (item.isAnswered()) {
                helper.setBackgroundResource(R.id.tvIndex, R.drawable.app_shape_436eff_oval)
                        .setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.color_ff_ff_ff));
            } else {
                helper.setBackgroundResource(R.id.tvIndex, R.drawable.app_shape_f7f8fa_oval)
                        .setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.color_a0_a0_a0));
            }
        } else {
            // The marker never shows here and the text stays white in both cases. Only the
            // background differs between right and not right.
            helper.setVisible(R.id.tvRemarked, false);
            if (item.getRight()) {
                helper.setBackgroundResource(R.id.tvIndex, R.drawable.app_shape_436eff_oval)
                        .setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.color_ff_ff_ff));
            } else {
                helper.setBackgroundResource(R.id.tvIndex, R.drawable.app_shape_ff5061_oval)
                        .setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.color_ff_ff_ff));
            }
        }
    }
}
