/*
 * Binds each QuestionBean to an item_question_collect row: a title built from a type label plus
 * the HTML subject, three percentage figures and a date.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.QuestionBean;
import com.selratra.ssx.R;

public class QuestionCollectAdapter extends BaseQuickAdapter<QuestionBean, BaseViewHolder> {

    private Context mContext;
    private int mType;

    public QuestionCollectAdapter(Context mContext, int mType) {
        super(R.layout.item_question_collect);
        this.mContext = mContext;
        this.mType = mType;
    }

    /**
     * The label resource is looked up by name at bind time, so question_type 2 looks for the
     * string app_question_type_2. If no such string exists, getIdentifier returns 0 and getString
     * then throws Resources.NotFoundException. The combined text goes through Html.fromHtml, so
     * markup in the subject is rendered.
     */
    @Override
    protected void convert(BaseViewHolder helper, QuestionBean bean) {
        //设置标题 '[ 选择题]'
        int questionTypeLabelId = mContext.getResources().getIdentifier("app_question_type_" + bean.getQuestion_type(), "string", mContext.getPackageName());
        helper.setText(R.id.tvTitle, Html.fromHtml("[" + mContext.getString(questionTypeLabelId) + "]" + bean.getSubject()));

        // Each rate is printed as its raw value followed by "%", with no rounding or formatting
        // here.
        helper.setText(R.id.tv1, bean.getExaminationRate() + "%")
                .setText(R.id.tv2, bean.getMyAccuracy() + "%")
                .setText(R.id.tv3, bean.getTotalaccuracy() + "%")
                .setText(R.id.tvDate, bean.getDate());
    }
}
