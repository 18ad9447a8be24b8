/*
 * Binds each MyCourseBean to an item_select_course row showing the course name and its study
 * progress.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.MyCourseBean;
import com.selratra.ssx.R;

public class SelectCourseAdapter extends BaseQuickAdapter<MyCourseBean, BaseViewHolder> {

    private Context mContext;

    public SelectCourseAdapter(Context mContext) {
        super(R.layout.item_select_course);
        this.mContext = mContext;
    }

    /**
     * Progress becomes a percent string before it is formatted into app_had_study_xxx, so a
     * progress of 40 is passed as "40%".
     */
    @Override
    protected void convert(BaseViewHolder helper, MyCourseBean myCourseBean) {
        helper.setText(R.id.tvName, myCourseBean.getName())
                .setText(R.id.tvProgress, mContext.getString(R.string.app_had_study_xxx, myCourseBean.getProgress() + "%"));
    }
}
