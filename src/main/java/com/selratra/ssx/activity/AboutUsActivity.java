/*
 * Shows the about page with its title and one link. The link opens the user agreement in
 * WebsiteActivity, with the page address as "extra" and the title as "extra_2".
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.activity.WebsiteActivity;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.selratra.ssx.R;

public class AboutUsActivity extends BaseActivity<EmptyContract.Presenter> implements EmptyContract.View {
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_about_us);
        setViewsOnClickListener(new int[]{R.id.tvUserProto});
    }

    @Override
    protected EmptyContract.Presenter onCreatePresenter() {
        // The screen has no logic to delegate, so it uses the empty presenter pair.
        return new EmptyPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserProto:
                Bundle bundle = new Bundle();
                bundle.putString("extra", "http://portal.example/app/user.html");
                bundle.putString("extra_2", getString(R.string.app_user_proto));
                openActivity(WebsiteActivity.class, bundle);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
