/*
 * Binds each RankBean to an item_paper_rank row with a circular avatar, the name, a computed rank
 * and the score.
 */
package com.selratra.ssx.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.RankBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;

public class PaperRankAdapter extends BaseQuickAdapter<RankBean, BaseViewHolder> {

    private Context mContext;

    public PaperRankAdapter(Context mContext) {
        super(R.layout.item_paper_rank);
        this.mContext = mContext;
    }

    /**
     * The rank is not read from the bean but is the row's adapter position plus 4. Position 0
     * shows "4" and position 2 shows "6".
     */
    @Override
    protected void convert(BaseViewHolder helper, RankBean rankBean) {
        //头像显示
        BaseUtils.StaticParams.displayCircleImageView(mContext, R.drawable.app_default_avatar, rankBean.getHead(), helper.getView(R.id.ivAvatar));
        //昵称显示
        helper.setText(R.id.tvName, rankBean.getName());
        //排名显示
        helper.setText(R.id.tvRank, String.valueOf(helper.getAdapterPosition() + 4));
        //分数显示
        helper.setText(R.id.tvGrade, String.valueOf(rankBean.getScore()));
    }
}
