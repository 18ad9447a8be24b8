/*
 * Renders a mixed search list whose rows are either section headers or result entries, with a
 * layout chosen per view type. Headers read a boxed Integer from the MultiItemBean and entries
 * read a SearchItemBean. The row's view type decides which cast convert performs.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.text.Html;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.MultiItemBean;
import com.common.lib.bean.SearchItemBean;
import com.selratra.ssx.R;

public class SearchResultAdapter extends BaseMultiItemQuickAdapter<MultiItemBean, BaseViewHolder> {

    private Context mContext;

    public SearchResultAdapter(Context mContext) {
        // Four view types map to three layouts. Types 1 and 2 share item_search_result_1 and bind
        // the same way, and type 3 uses item_search_result_2 with nothing bound in convert.
        addItemType(0, R.layout.item_search_result_0);
        addItemType(1, R.layout.item_search_result_1);
        addItemType(2, R.layout.item_search_result_1);
        addItemType(3, R.layout.item_search_result_2);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemBean item) {
        // The cast in each case must match the bean stored for that type. A header that holds a
        // SearchItemBean, or an entry that holds an Integer, throws ClassCastException.
        switch (helper.getItemViewType()) {
            case 0:
                // A header row carries a boxed Integer. 1 (the content section SearchActivity posts)
                // shows the content heading and any other value shows the subject heading.
                int section = (int) item.getBean();
                if (section == 1) {
                    helper.setText(R.id.tvTitle, mContext.getString(R.string.app_content));
                } else {
                    helper.setText(R.id.tvTitle, mContext.getString(R.string.app_subject));
                }
                break;

            case 1:
            case 2:
                // A null title is replaced with an empty string before Html.fromHtml. The divider
                // line is hidden only on the entry whose isLastItem flag is set.
                SearchItemBean bean = (SearchItemBean) item.getBean();
                //标题显示
                String title = bean.getTitle() == null ? "" : bean.getTitle();
                helper.setText(R.id.tvTitle, Html.fromHtml(title))
                        .setText(R.id.tv1, bean.getChapter())
                        .setText(R.id.tv2, bean.getCertificateName())
                        .setText(R.id.tv3, bean.getCollegeName())
                        .setVisible(R.id.line, !bean.isLastItem());
                break;

            case 3:
                break;
        }


    }
}
