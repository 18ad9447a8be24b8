/*
 * Binds each PaperBean to an item_paper row showing the title, the finished count and the
 * duration, and chooses the trailing icon from the paper's own attempt record.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.PaperBean;
import com.selratra.ssx.R;

public class PaperAdapter extends BaseQuickAdapter<PaperBean, BaseViewHolder> {

    private Context mContext;

    public PaperAdapter(Context mContext) {
        super(R.layout.item_paper);
        this.mContext = mContext;
    }

    /**
     * The duration text is the raw timespent with ":00" appended, so a timespent of 45 shows as
     * "45:00".
     */
    @Override
    protected void convert(BaseViewHolder helper, PaperBean paperBean) {
        //试卷名称
        helper.setText(R.id.tvTitle, paperBean.getTitle());
        //完成人数
        helper.setText(R.id.tvDonePeopleNum, mContext.getString(R.string.app_xxx_done, String.valueOf(paperBean.getCount())));
        //试卷时长
        helper.setText(R.id.tvTime, paperBean.getTimespent() + ":00");

        // A paper counts as attempted only when mypaperItemInfo exists and its timespent is above
        // 0; it then gets app_correct on the 43bde7 oval. A missing record or a timespent of 0
        // gets app_next on the fa9f4c oval. Both branches set the background and the image, so a
        // recycled row never keeps the other state.
        if (paperBean.getMypaperItemInfo() != null && paperBean.getMypaperItemInfo().getTimespent() > 0) {
            helper.setBackgroundResource(R.id.ivNext, R.drawable.app_shape_43bde7_oval);
            helper.setImageResource(R.id.ivNext, R.drawable.app_correct);
        } else {
            helper.setBackgroundResource(R.id.ivNext, R.drawable.app_shape_fa9f4c_oval);
            helper.setImageResource(R.id.ivNext, R.drawable.app_next);
        }
    }
}
