/*
 * Binds comment rows with avatar, name, relative time, like count and state, and reply count. When
 * a comment names a replied-to user, the text is built as HTML so that the reply label and name
 * appear in #436EFF between the comment and the reply text.
 */
package com.selratra.ssx.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.lib.bean.CommentBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;

public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    private Context mContext;

    public CommentAdapter(Context context) {
        super(R.layout.item_comment_1);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        BaseUtils.StaticParams.displayCircleImageView(mContext, R.drawable.app_default_avatar, item.getUserHead(), helper.getView(R.id.ivAvatar));
        helper.setText(R.id.tvName, item.getUserName())
                .setText(R.id.tvTime, BaseUtils.StaticParams.transferTime(item.getTime()))
                .setText(R.id.tvPraiseNum, String.valueOf(item.getThumbup()))
                .setText(R.id.tvReply, (item.getNumberofreplies() == 0 ? "" : String.valueOf(item.getNumberofreplies())) + mContext.getString(R.string.app_reply))
                .setImageResource(R.id.ivPraise, item.getThumbuped() ? R.drawable.app_comment_praise_on : R.drawable.app_comment_praise_off);
        // Plain comments are set as plain text. Only the reply branch goes through Html.fromHtml.
        if (TextUtils.isEmpty(item.getReplayUserName())) {
            helper.setText(R.id.tvComment, item.getComment());
        } else {
            String replyStr = "<font color=\"#436EFF\">" + mContext.getString(R.string.app_reply) + item.getReplayUserName() + ":</font>";
            helper.setText(R.id.tvComment, Html.fromHtml(item.getComment() + replyStr + item.getReplayText()));
        }
    }
}
