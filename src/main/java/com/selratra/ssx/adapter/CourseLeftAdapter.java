/*
 * Draws the left column of a course picker and highlights the row at the selected index. Type 0
 * splits each name into a title line and a content line; other types show an icon and the full
 * name. setSelectIndex moves the highlight by redrawing every row.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.CourseBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;

public class CourseLeftAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is highlighted.
     */
    private int mSelectIndex;
    /**
     * Chooses the convert branch. The two-argument constructor uses item_course_list_left whatever
     * type it gets.
     */
    private int mType;

    public CourseLeftAdapter(Context context) {
        super(R.layout.item_course_left);
        mContext = context;
        mSelectIndex = 0;
        mType = 0;
    }

    public CourseLeftAdapter(Context context, int type) {
        super(R.layout.item_course_list_left);
        mContext = context;
        mSelectIndex = 0;
        mType = type;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        if (mType == 0) {
            String name = item.getName();
            try {
                // Type 0 splits the name on whitespace. For example, "Math Basics" gives title
                // "Math" and content "Basics"; words past the second are dropped. With one word
                // the content is empty, and a null name empties both.
                String[] words = (name == null ? "" : name).split("\\s+");
                helper.setText(R.id.tvTitle, words[0])
                        .setText(R.id.tvContent, words.length > 1 ? words[1] : "");
            } catch (Exception e) {
            }
            // Both lines of the selected row use color_83_a7_cf; the other rows use
            // color_59_59_59.
            if (mSelectIndex == helper.getAdapterPosition()) {
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.color_83_a7_cf))
                        .setTextColor(R.id.tvContent, ContextCompat.getColor(mContext, R.color.color_83_a7_cf));
            } else {
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.color_59_59_59))
                        .setTextColor(R.id.tvContent, ContextCompat.getColor(mContext, R.color.color_59_59_59));
            }
        } else {
            BaseUtils.StaticParams.loadImage(mContext, 0, item.getIcon(), helper.getView(R.id.iv));
            // Other types color only the name, using color_43_6e_ff for the selected position.
            helper.setText(R.id.tvName, item.getName())
                    .setTextColor(R.id.tvName, ContextCompat.getColor(mContext, helper.getAdapterPosition() == mSelectIndex ? R.color.color_43_6e_ff : R.color.color_59_59_59));
        }
    }
}
