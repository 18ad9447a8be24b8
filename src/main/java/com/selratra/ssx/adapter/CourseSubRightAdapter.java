/*
 * Renders the lower levels of the course tree and turns taps into EventBus posts of maps with one
 * or two keys, which are told apart by key. The adapter above sets the parent course and current
 * content before each new list, and chapter rows hand both down to their nested level. Study taps
 * read these fields when tapped. A chapter row builds its nested adapter once and reuses it when
 * the row is recycled.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.CourseBean;
import com.selratra.ssx.R;
import com.selratra.ssx.utils.SPConstants;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * One adapter serves several levels, chosen by mType. 0 gives AI-teach and teacher entries, 1 a
 * chapter with a nested type 2 list, 2 study entries, and any other value exercise rows with
 * progress.
 */
public class CourseSubRightAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {

    private Context mContext;
    private int mType;
    /**
     * Top-level course this list belongs to. It is passed down to nested levels and posted with
     * study taps.
     */
    private CourseBean mParentCourse;
    /**
     * Content item a chapter row hands to its nested level; null until set.
     */
    private CourseBean mCurrentContent;

    public CourseSubRightAdapter(Context context) {
        super(R.layout.item_course_sub_right);
        mContext = context;
    }

    public CourseSubRightAdapter(Context context, int type) {
        super(type == 1 ? R.layout.item_course_sub_list_right_1 : (type == 2 ? R.layout.item_course_sub_list_right_2 : R.layout.item_course_sub_list_right_3));
        mContext = context;
        mType = type;
    }

    public void setParentCourse(CourseBean parentCourse) {
        mParentCourse = parentCourse;
    }

    public void setCurrentContent(CourseBean content) {
        mCurrentContent = content;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        if (mType == 0) {
            helper.setText(R.id.tvTitle, item.getName());
            // The AI-teach click goes on the label's parent so the whole container reacts. The
            // item rides on the tag because the listener reads it from the clicked view, not from
            // this bind's item.
            View view = (View) helper.getView(R.id.tvAITeach).getParent();
            view.setTag(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("ai_teach", view.getTag());
                    EventBus.getDefault().post(params);
                }
            });
            // The teacher entry beside it posts the row's item under "teacher_teach" the same way.
            View teacher = helper.getView(R.id.tvTeacher);
            teacher.setTag(item);
            teacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(SPConstants.TEACHER_TEACH, view.getTag());
                    EventBus.getDefault().post(params);
                }
            });
        } else if (mType == 1) {
            helper.setText(R.id.tvName, item.getName());

            RecyclerView recyclerView = helper.getView(R.id.subRecyclerView);
            CourseSubRightAdapter adapter;
            if (recyclerView.getAdapter() == null) {
                adapter = new CourseSubRightAdapter(mContext, 2);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (CourseSubRightAdapter) recyclerView.getAdapter();
            }
            adapter.setParentCourse(mParentCourse);
            // When no current content was set, the chapter item itself is used, so study taps
            // under this chapter post the chapter.
            adapter.setCurrentContent(mCurrentContent == null ? item : mCurrentContent);
            // Parent and current content are set before the new list so that the type 2 rows bind
            // against them.
            adapter.setNewInstance(item.getSub());
            adapter.notifyDataSetChanged();
        } else if (mType == 2) {
            helper.setText(R.id.tvName, item.getName());
            TextView tvStudy = helper.getView(R.id.tvStudy);
            // Unlike the other taps, this one posts the adapter's fields rather than the row's
            // item, so every study button in one list posts the same pair.
            tvStudy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("add_course", mParentCourse);
                    params.put("current_content", mCurrentContent);
                    EventBus.getDefault().post(params);
                }
            });
        } else {
            helper.setText(R.id.tvName, item.getName());
            // Shows answered over total, so 3 answered out of 10 reads "3/10".
            helper.setText(R.id.tvProgress, item.getAnsweredquestion() + "/" + item.getTotalquestion());
            TextView tvExercise = helper.getView(R.id.tvExercise);
            // Tagged so that the listener posts whichever item the view holds when it is tapped.
            tvExercise.setTag(item);
            tvExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("exercise", view.getTag());
                    EventBus.getDefault().post(params);
                }
            });
        }
    }
}
