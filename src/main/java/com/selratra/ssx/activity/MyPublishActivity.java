/*
 * Shows the my-publications screen: it styles the top bar, sets the title and places a single
 * MyPublishVideoFragment in the fl container. The EmptyPresenter is never called here, and clicks
 * are ignored.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.selratra.ssx.R;
import com.selratra.ssx.fragment.MyPublishVideoFragment;

/**
 * 我的发布页面
 */
public class MyPublishActivity extends BaseActivity<EmptyPresenter> implements EmptyContract.View {

    /**
     * Created once in onCreated and never replaced.
     */
    private MyPublishVideoFragment mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_publish;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_my_publish);
        mFragment = new MyPublishVideoFragment();
        switchFragment(mFragment);
    }

    /**
     * 功能：初始化Presenter
     */
    @Override
    protected EmptyPresenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }

    @Override
    public int getContainerViewId() {
        // Gives BaseActivity the view id of the container for the publication fragment.
        return R.id.fl;
    }

    @Override
    public void onClick(View v) {
    }
}
