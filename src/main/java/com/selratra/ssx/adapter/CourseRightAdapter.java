/*
 * Draws the right column of a course picker: each course row holds a nested vertical list of its
 * sub-items, drawn by CourseSubRightAdapter. Types 0 and 3 show a title and pass 0 or 3 on to the
 * nested adapter. Other types show the name and student count and nest a type 1 adapter. On each
 * bind the nested adapter gets its parent course before its new list.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.CourseBean;
import com.selratra.ssx.R;

public class CourseRightAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {

    private Context mContext;
    /**
     * 0 when the one-argument constructor is used. The two-argument constructor picks
     * item_course_list_right for 1 and item_course_right otherwise.
     */
    private int mType;

    public CourseRightAdapter(Context context) {
        super(R.layout.item_course_right);
        mContext = context;
    }

    public CourseRightAdapter(Context context, int type) {
        super(type == 1 ? R.layout.item_course_list_right : R.layout.item_course_right);
        mContext = context;
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        if (mType == 0 || mType == 3) {
            helper.setText(R.id.tvTitle, item.getName());
            RecyclerView recyclerView = helper.getView(R.id.subRecyclerView);
            CourseSubRightAdapter adapter;
            // A recycled row keeps its nested list and the adapter built with this adapter's type,
            // so both are created only the first time.
            if (recyclerView.getAdapter() == null) {
                if (mType == 0) {
                    adapter = new CourseSubRightAdapter(mContext);
                } else {
                    adapter = new CourseSubRightAdapter(mContext, 3);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (CourseSubRightAdapter) recyclerView.getAdapter();
            }
            // The parent is set before setNewInstance so that nested rows bound from the new list
            // already see this course.
            adapter.setParentCourse(item);
            adapter.setNewInstance(item.getSub());
            adapter.notifyDataSetChanged();
        } else {
            // Other types add the number of students, formatted through app_xxx_studying.
            helper.setText(R.id.tvName, item.getName())
                    .setText(R.id.tvStudents, mContext.getString(R.string.app_xxx_studying, String.valueOf(item.getNumberOfstudents())));
            RecyclerView recyclerView = helper.getView(R.id.subRecyclerView);
            CourseSubRightAdapter adapter;
            if (recyclerView.getAdapter() == null) {
                // Chapter rows use nested type 1, which builds a further type 2 level inside each
                // chapter.
                adapter = new CourseSubRightAdapter(mContext, 1);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (CourseSubRightAdapter) recyclerView.getAdapter();
            }
            adapter.setParentCourse(item);
            adapter.setNewInstance(item.getSub());
            adapter.notifyDataSetChanged();
        }
    }
}
