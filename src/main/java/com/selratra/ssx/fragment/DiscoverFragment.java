/*
 * Shows a horizontal strip of four tab titles above one image. Tapping a tab highlights it and
 * swaps the image; tapping the image opens the detail screen. getHorAdapter builds the adapter
 * once, so initView and the tab listener work on the same instance. Tab position i selects both
 * the string app_discover_i and the drawable app_discover_i, which are looked up by name at
 * runtime.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.DiscoverDetailActivity;
import com.selratra.ssx.adapter.SelectHorTypeAdapter;

public class DiscoverFragment extends BaseFragment<EmptyContract.Presenter> implements EmptyContract.View {

    @Override
    protected EmptyContract.Presenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }

    private SelectHorTypeAdapter mHorAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setTopStatusBarStyle(view);
        RecyclerView horRecyclerView = view.findViewById(R.id.horRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horRecyclerView.setLayoutManager(linearLayoutManager);
        // Every getHorAdapter call returns the same cached adapter, so it is attached and then set
        // as one instance.
        getHorAdapter().onAttachedToRecyclerView(horRecyclerView);
        horRecyclerView.setAdapter(getHorAdapter());

        // tab titles are the string resources app_discover_0 .. app_discover_3
        for (int i = 0; i < 4; i++) {
            // getIdentifier returns 0 when no resource has that name, so all four strings
            // app_discover_0 to app_discover_3 must exist for getString to succeed.
            getHorAdapter().addData(getString(getResources().getIdentifier("app_discover_" + i, "string", getActivity().getPackageName())));
        }
        // The image is the only view routed to onClick, so the switch below has one case.
        setViewsOnClickListener(R.id.iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                openActivity(DiscoverDetailActivity.class);
                break;
        }
    }

    /**
     * Creates and caches the adapter on the first call. Its listener marks the tapped tab and
     * loads the drawable with the matching index; tapping position 2, for example, shows
     * app_discover_2. Positions run only from 0 to 3 because initView adds four items.
     */
    private SelectHorTypeAdapter getHorAdapter() {
        if (mHorAdapter == null) {
            mHorAdapter = new SelectHorTypeAdapter(getActivity());
            mHorAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    mHorAdapter.setSelectIndex(position);
                    setImage(R.id.iv, getResources().getIdentifier("app_discover_" + position, "drawable", getActivity().getPackageName()));
                }
            });
        }
        return mHorAdapter;
    }
}
