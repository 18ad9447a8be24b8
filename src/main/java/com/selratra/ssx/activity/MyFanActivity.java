/*
 * Shows the my-fans screen. onCreated styles the top bar and sets the title, and the activity is
 * paired with an EmptyPresenter. Nothing here calls the presenter, and onClick ignores every
 * click.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.selratra.ssx.R;

/**
 * 我的粉丝页面
 */
public class MyFanActivity extends BaseActivity<EmptyPresenter> implements EmptyContract.View {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_fan;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_my_fan);
    }

    /**
     * 功能：初始化Presenter
     */
    @Override
    protected EmptyPresenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }

    @Override
    public void onClick(View v) {
    }
}
