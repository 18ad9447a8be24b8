package com.selratra.ssx.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.AnswerBean;
import com.selratra.ssx.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Binds one answer option per row. The question type from setQuestionType decides the prefix text,
 * the badge shape and how a tap changes the selection.
 */
public class AnswerAdapter extends BaseQuickAdapter<AnswerBean, BaseViewHolder> {

    private Context mContext;
    private int mQuestionType;

    public AnswerAdapter(Context context) {
        super(R.layout.item_answer);
        mContext = context;
    }

    /**
     * Rebinds every row, because the prefix text and the badge shape of all rows depend on the
     * type.
     */
    public void setQuestionType(int questionType) {
        mQuestionType = questionType;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, AnswerBean item) {
        // Type 3 shows no prefix letter. The badge text is white on a selected row and grey
        // otherwise.
        helper.setText(R.id.tvPrefix, mQuestionType == 3 ? "" : item.getPrefix())
                .setText(R.id.tvContent, Html.fromHtml(item.getTitle(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Loads each <img> source from its URL on the calling thread. Any failure,
                        // including an undecodable stream that gives a null drawable, returns null
                        // for that image.
                        InputStream inputStream;
                        try {
                            URL url = new URL(source);
                            inputStream = (InputStream) url.getContent();
                            Drawable d = Drawable.createFromStream(inputStream, "src");
                            // Gives the drawable its intrinsic size; a drawable with empty bounds
                            // draws nothing.
                            d.setBounds(0, 0,
                                    d.getIntrinsicWidth(),
                                    d.getIntrinsicHeight());
                            inputStream.close();
                            return d;
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }, null))
                .setTextColor(R.id.tvPrefix, ContextCompat.getColor(mContext, item.isSelect()
                        ? R.color.color_ff_ff_ff : R.color.color_59_59_59));
        // Types 1 and 3 use oval badges; all other types use rounded rectangles.
        if (mQuestionType == 1 || mQuestionType == 3) {
            helper.setBackgroundResource(R.id.tvPrefix, item.isSelect() ? R.drawable.app_shape_398dee_oval : R.drawable.app_shape_f7f8fa_oval_stroke_eeeeee);
        } else {
            helper.setBackgroundResource(R.id.tvPrefix, item.isSelect() ? R.drawable.app_shape_436eff_4 : R.drawable.app_shape_f7f8fa_4_stroke_eeeeee);
        }
    }

    /**
     * For types 1 and 3, clears every row and then selects the tapped one, so exactly one stays
     * selected. Type 2 toggles only the tapped row. Other types only redraw.
     */
    public void clickAnswer(int position) {
        AnswerBean item = getItem(position);
        if (mQuestionType == 1 || mQuestionType == 3) {
            for (AnswerBean bean : getData()) {
                bean.setSelect(false);
            }
            item.setSelect(true);
            notifyDataSetChanged();
        } else if (mQuestionType == 2) {
            item.setSelect(!item.isSelect());
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
