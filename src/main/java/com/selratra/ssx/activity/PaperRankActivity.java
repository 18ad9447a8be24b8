/*
 * Shows the ranking for one paper. It reads the PaperBean passed under "extra" and asks the
 * presenter for that paper's ranking by id, then fills the screen when
 * getExaminationRankingSuccess is called back. The first three entries go into fixed podium views
 * llNo1 to llNo3, and each is made visible only when that rank exists. Every entry from index 3 on
 * is appended to the vertical list adapter below.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.ExamRankBean;
import com.common.lib.bean.PaperBean;
import com.common.lib.bean.RankBean;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.PaperRankAdapter;
import com.selratra.ssx.contract.PaperRankContract;
import com.selratra.ssx.presenter.PaperRankPresenter;

import java.util.ArrayList;

/**
 * 试卷排名页
 */
public class PaperRankActivity extends BaseActivity<PaperRankContract.Presenter>
        implements PaperRankContract.View {
    private PaperRankAdapter mAdapter;

    @Override
    protected PaperRankContract.Presenter onCreatePresenter() {
        return new PaperRankPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_rank;
    }

    @Override
    protected void onCreated(Bundle state) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setImage(R.id.ivLeft, R.drawable.app_white_back);
        setText(R.id.tvTitle, R.string.app_exam_rank);
        setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);

        // The intent must carry a PaperBean under "extra". The request starts before the list is
        // wired, but results reach the adapter through getAdapter, so both share the same instance
        // either way.
        PaperBean paperBean = (PaperBean) getIntent().getExtras().getSerializable("extra");
        getPresenter().examinationRanking(paperBean.getId());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * Created lazily, so onCreated and the ranking callback work on one adapter whichever runs
     * first.
     */
    private PaperRankAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PaperRankAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void getExaminationRankingSuccess(ExamRankBean bean) {
        // A null result leaves the header, the podium and the list untouched.
        if (bean == null)
            return;

        setText(R.id.tvPaperName, bean.getName());
        setText(R.id.tvUpdateTime, getString(R.string.app_data_update_xxx, bean.getDate()));
        // With no entries, only the paper name and update date are shown and every podium view
        // keeps its layout visibility.
        ArrayList<RankBean> list = bean.getList();
        if (list == null || list.isEmpty())
            return;
        // Example: 5 entries fill ranks 1 to 3 and append entries 3 and 4 to the list. 2 entries
        // fill ranks 1 and 2 and return before the loop.
        int size = list.size();
        setViewVisible(R.id.llNo1);
        setText(R.id.tvName1, list.get(0).getName());
        // The score is concatenated with the app_grade suffix string, so no number formatting is
        // applied.
        setText(R.id.tvGrade1, list.get(0).getScore() + getString(R.string.app_grade));
        BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar,
                list.get(0).getHead(), findViewById(R.id.ivAvatar1));
        if (size > 1) {
            setViewVisible(R.id.llNo2);
            setText(R.id.tvName2, list.get(1).getName());
            setText(R.id.tvGrade2, list.get(1).getScore() + getString(R.string.app_grade));
            BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar,
                    list.get(1).getHead(), findViewById(R.id.ivAvatar2));
        } else return;
        if (size > 2) {
            setViewVisible(R.id.llNo3);
            setText(R.id.tvName3, list.get(2).getName());
            setText(R.id.tvGrade3, list.get(2).getScore() + getString(R.string.app_grade));
            BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar,
                    list.get(2).getHead(), findViewById(R.id.ivAvatar3));
        } else return;
        // Items are appended, not replaced, so a second successful callback adds rows to the ones
        // already shown.
        for (int i = 3; i < size; i++) {
            getAdapter().addData(list.get(i));
        }
    }
}
