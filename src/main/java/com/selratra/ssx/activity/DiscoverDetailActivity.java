/*
 * Shows a fixed detail screen: it styles the status-bar area, sets the title to the detail string
 * and inflates its layout, with no click handling.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.selratra.ssx.R;

public class DiscoverDetailActivity extends BaseActivity<EmptyContract.Presenter>
        implements EmptyContract.View {

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));

        setText(R.id.tvTitle, R.string.app_detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discover_detail;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * EmptyPresenter supplies the presenter that BaseActivity expects; this screen makes no
     * presenter calls.
     */
    @Override
    protected EmptyContract.Presenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }
}
