/*
 * Binds the answer options of one question: each row shows a prefix and HTML content whose inline
 * images load in the background, and the prefix is styled by selected state and by the question
 * type given to setQuestionType. clickAnswer changes selection by type: types 1 and 3 keep one
 * option selected, type 2 toggles each option, and other types leave selection alone. Every change
 * redraws the whole list.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.AnswerBean;
import com.selratra.ssx.R;

import java.io.InputStream;
import java.net.URL;

public class AnswerAdapter extends BaseQuickAdapter<AnswerBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Read by both convert and clickAnswer. It is 0 until setQuestionType is called, which gives
     * the rounded-shape style and a click that changes nothing.
     */
    private int mQuestionType;

    public AnswerAdapter(Context context) {
        super(R.layout.item_answer);
        mContext = context;
    }

    /**
     * Redraws every row, because the prefix text and shape of all options depend on the type.
     */
    public void setQuestionType(int questionType) {
        mQuestionType = questionType;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, AnswerBean item) {
        // Type 3 blanks the prefix. The prefix text takes color_ff_ff_ff when selected and
        // color_59_59_59 otherwise.
        helper.setText(R.id.tvPrefix, mQuestionType == 3 ? "" : item.getPrefix())
                .setText(R.id.tvContent, Html.fromHtml(item.getTitle(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Binding runs on the main thread, where the network may not be used, so
                        // each <img> source is loaded from its URL on a thread of its own into an
                        // empty holder, and the row's text is set again when it arrives. Any
                        // failure, including an undecodable stream, leaves the holder empty.
                        LevelListDrawable holder = new LevelListDrawable();
                        // Fetched here so that the worker's result goes to the TextView this row
                        // had when it was bound.
                        TextView tvContent = helper.getView(R.id.tvContent);
                        new Thread(() -> {
                            InputStream inputStream;
                            try {
                                URL url = new URL(source);
                                inputStream = (InputStream) url.getContent();
                                Drawable d = Drawable.createFromStream(inputStream, "src");
                                d.setBounds(0, 0,
                                        d.getIntrinsicWidth(),
                                        d.getIntrinsicHeight());
                                inputStream.close();
                                // Drawable and text changes must run on the main thread, so they
                                // are posted to the view.
                                tvContent.post(() -> {
                                    holder.addLevel(1, 1, d);
                                    holder.setBounds(d.getBounds());
                                    holder.setLevel(1);
                                    // Setting the same text again makes the TextView lay out its
                                    // spans once more, so it picks up the holder's new bounds and
                                    // level.
                                    tvContent.setText(tvContent.getText());
                                });
                            } catch (Exception e) {
                            }
                        }).start();
                        return holder;
                    }
                }, null))
                .setTextColor(R.id.tvPrefix, ContextCompat.getColor(mContext, item.isSelect()
                        ? R.color.color_ff_ff_ff : R.color.color_59_59_59));
        // Types 1 and 3 use oval prefixes and every other type uses rounded rectangles. Each shape
        // has a filled form for selected and a stroked form for unselected.
        if (mQuestionType == 1 || mQuestionType == 3) {
            helper.setBackgroundResource(R.id.tvPrefix, item.isSelect() ? R.drawable.app_shape_398dee_oval : R.drawable.app_shape_f7f8fa_oval_stroke_eeeeee);
        } else {
            helper.setBackgroundResource(R.id.tvPrefix, item.isSelect() ? R.drawable.app_shape_436eff_4 : R.drawable.app_shape_f7f8fa_4_stroke_eeeeee);
        }
    }

    public void clickAnswer(int position) {
        AnswerBean item = getItem(position);
        // For example, with options A, B and C where A is selected, clicking C clears all three
        // and then selects C, so exactly one stays selected.
        if (mQuestionType == 1 || mQuestionType == 3) {
            for (AnswerBean bean : getData()) {
                bean.setSelect(false);
            }
            item.setSelect(true);
            notifyDataSetChanged();
        } else if (mQuestionType == 2) {
            // Type 2 flips only the clicked option, so any number of options may be selected.
            item.setSelect(!item.isSelect());
            notifyDataSetChanged();
        } else {
            // Other types change nothing but still redraw.
            notifyDataSetChanged();
        }
    }
}
