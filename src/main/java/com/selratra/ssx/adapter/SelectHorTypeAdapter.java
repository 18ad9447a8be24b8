/*
 * Shows a row of string tabs with one selected index. The selected tab gets color_16_16_16, a
 * visible underline and bold text; the other tabs get color_59_59_59 and normal weight.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selratra.ssx.R;

public class SelectHorTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context mContext;
    /**
     * Position of the highlighted tab. It starts at 0, so the first tab is selected; a value
     * outside the list highlights no tab.
     */
    private int mSelectIndex;

    public SelectHorTypeAdapter(Context mContext) {
        super(R.layout.item_select_hor_type);
        this.mContext = mContext;

        mSelectIndex = 0;
    }

    /**
     * Rebinds every row, because both the old and the new selected rows must change their color,
     * underline and weight.
     */
    public void setSelectIndex(int mSelectIndex) {
        this.mSelectIndex = mSelectIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        // paddingView is gone only on the last tab, so with 5 tabs only position 4 drops it.
        helper.setText(R.id.tv, s)
                .setTextColor(R.id.tv, ContextCompat.getColor(mContext, mSelectIndex == helper.getAdapterPosition() ? R.color.color_16_16_16 : R.color.color_59_59_59))
                .setVisible(R.id.line, mSelectIndex == helper.getAdapterPosition())
                .setGone(R.id.paddingView, helper.getAdapterPosition() == (getItemCount() - 1));
        TextView textView = helper.getView(R.id.tv);
        textView.setTypeface(Typeface.defaultFromStyle(mSelectIndex == helper.getAdapterPosition() ? Typeface.BOLD : Typeface.NORMAL));
    }
}
