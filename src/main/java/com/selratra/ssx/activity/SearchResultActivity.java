/*
 * Shows the full, paged result list for one section of a search, chosen by the type and query
 * passed in the intent. The refresh layout drives loading: autoRefresh triggers onRefresh for page
 * 1, reaching the end triggers onLoadmore for the next page, and each searchSuccess callback
 * appends that page's rows and stops both indicators. Load more stays off until a non-empty page
 * arrives and is switched off again by an empty one, which is how the end of the results is
 * detected. Tapping a row asks the presenter for its detail, whose callbacks in SearchActivity
 * open the detail screen.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.bean.MultiItemBean;
import com.common.lib.bean.SearchItemBean;
import com.common.lib.bean.SearchResultBean;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.SearchResultAdapter;
import com.selratra.ssx.contract.SearchContract;
import com.selratra.ssx.presenter.SearchPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class SearchResultActivity extends SearchActivity implements OnRefreshLoadmoreListener {
    /**
     * 1 lists content results and any other value lists questions; the value is also sent with
     * each search request.
     */
    private int mType;
    private String mSearchText;
    private SearchResultAdapter mAdapter;
    /**
     * Last page received; onLoadmore requests the one after it.
     */
    private int mPageNo;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setText(R.id.tvTitle, R.string.app_search);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("extra", 0);
        mSearchText = bundle.getString("extra_2", "");
        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        // autoRefresh runs onRefresh, so the first page is requested with no further code; load
        // more stays disabled until that page shows that results exist.
        smartRefreshLayout.autoRefresh();
        smartRefreshLayout.setEnableLoadmore(false);
    }

    private SearchResultAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter(this);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    MultiItemBean bean = mAdapter.getItem(position);
                    switch (bean.getItemType()) {
                        case 1:
                            getPresenter().contentDetail(((SearchItemBean) bean.getBean()).getId());
                            break;
                        case 2:
                            getPresenter().questionDetail(((SearchItemBean) bean.getBean()).getId());
                            break;
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected SearchContract.Presenter onCreatePresenter() {
        return new SearchPresenter(this);
    }

    @Override
    public void searchSuccess(int pageNo, String searchText, SearchResultBean searchResultBean) {
        // Page 1 replaces the list, as a refresh does; later pages append to it.
        mPageNo = pageNo;
        if (pageNo == 1) {
            getAdapter().getData().clear();
            getAdapter().notifyDataSetChanged();
        }
        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        // Both indicators are stopped because this same callback answers either a refresh or a
        // load more.
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
        if (mType == 1) {
            ArrayList<SearchItemBean> list = searchResultBean.getContent();
            if (list != null && !list.isEmpty()) {
                // Called before appending; after a page-1 clear the list is empty and the call
                // does nothing. For example, pages of 10 and then 4 rows unmark row 9 and mark the
                // new row 13.
                unmarkLastItem();
                int count = 0;
                for (SearchItemBean searchItemBean : list) {
                    getAdapter().addData(new MultiItemBean(1, searchItemBean));
                    count++;
                    // Each page marks its own final row as last; the row that ended the earlier
                    // pages was unmarked above, so only the list's end is marked.
                    searchItemBean.setLastItem(count == list.size());
                }
            }
            // An empty or missing page means there are no more results, so load more is switched
            // off; a non-empty page keeps it on.
            smartRefreshLayout.setEnableLoadmore(!(list == null || list.isEmpty()));
        } else {
            ArrayList<SearchItemBean> list = searchResultBean.getQeustion();
            if (list != null && !list.isEmpty()) {
                unmarkLastItem();
                int count = 0;
                for (SearchItemBean searchItemBean : list) {
                    getAdapter().addData(new MultiItemBean(2, searchItemBean));
                    count++;
                    searchItemBean.setLastItem(count == list.size());
                }
            }
            smartRefreshLayout.setEnableLoadmore(!(list == null || list.isEmpty()));
        }
    }

    /** The row that ended the list so far is no longer its last once another page follows. */
    private void unmarkLastItem() {
        // Index of the current final row; every row added here is type 1 or 2 and holds a
        // SearchItemBean, and notifyItemChanged redraws only that row.
        int last = getAdapter().getData().size() - 1;
        if (last < 0) return;
        ((SearchItemBean) getAdapter().getItem(last).getBean()).setLastItem(false);
        getAdapter().notifyItemChanged(last);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        // Asks for the page after the last one received, with the same query and type.
        getPresenter().search(mSearchText, mType, mPageNo + 1);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1, and searchSuccess then clears the old rows.
        mPageNo = 1;
        getPresenter().search(mSearchText, mType, mPageNo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void onClick(View v) {

    }
}
