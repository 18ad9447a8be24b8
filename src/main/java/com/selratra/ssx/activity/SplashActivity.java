/*
 * Decides whether to show a launch ad before moving on to MainActivity. It asks the presenter for
 * the home configuration. On success, resetView looks for the "launch_ad" entry, parses its value
 * as JSON, shows the image and starts a three-second skip countdown. A missing entry, an empty
 * value, a parse error or a failed request before the ad is shown goes straight to MainActivity.
 * mIsLoadAd records that the ad is on screen, so a later callback neither reloads it nor leaves
 * early.
 */
package com.selratra.ssx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.SplashContract;
import com.selratra.ssx.presenter.SplashPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity<SplashContract.Presenter> implements SplashContract.View {
    /**
     * True once the ad is displayed; both presenter callbacks check it.
     */
    private boolean mIsLoadAd;
    /**
     * Seconds left before leaving automatically.
     */
    private int mCountTime;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mIsLoadAd = false;
        getPresenter().homeConfigs();
        setViewsOnClickListener(new int[]{R.id.tvTime});
    }

    @Override
    protected SplashContract.Presenter onCreatePresenter() {
        return new SplashPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The countdown label doubles as a skip button.
            case R.id.tvTime:
                openActivity(MainActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void getHomeConfigSuccess() {
        resetView();
    }

    @Override
    public void getHomeConfigFailed() {
        if (!mIsLoadAd) {
            openActivity(MainActivity.class);
            finish();
        }
    }

    private void resetView() {
        // Shows the ad at most once: a config success that arrives after the ad is shown is
        // ignored.
        if (mIsLoadAd) {
            return;
        }
        ArrayList<HomeConfigBean> homeConfigBeans = DataManager.Companion.getInstance().getHomeConfigList();
        if (homeConfigBeans == null || homeConfigBeans.isEmpty()) {
            openActivity(MainActivity.class);
            finish();
        } else {
            HomeConfigBean adBean = null;
            for (HomeConfigBean homeConfigBean : homeConfigBeans) {
                // The first entry named "launch_ad" wins.
                if (homeConfigBean.getName().equals("launch_ad")) {
                    adBean = homeConfigBean;
                    break;
                }
            }
            if (adBean == null || TextUtils.isEmpty(adBean.getValue())) {
                openActivity(MainActivity.class);
                finish();
            } else {
                try {
                    JSONObject adConfig = new JSONObject(adBean.getValue());
                    ImageView imageView = findViewById(R.id.iv);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only adtype "1" with a non-empty URL reacts to taps; for other types
                            // the image does nothing.
                            if (adConfig.optString("adtype").equals("1")) {
                                String adUrl = adConfig.optString("adcontenturl");
                                if (TextUtils.isEmpty(adUrl)) {
                                    return;
                                }
                                // InApp "true" hands the URL to MainActivity under "extra" instead
                                // of leaving the app.
                                if (adConfig.optString("InApp").equals("true")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("extra", adUrl);
                                    openActivity(MainActivity.class, bundle);
                                    finish();
                                } else {//外置浏览器打开
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(adUrl));
                                        // If starting the viewer throws, the catch below swallows
                                        // it, the splash stays open and the countdown keeps
                                        // running.
                                        startActivity(intent);
                                        openActivity(MainActivity.class);
                                        finish();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    });
                    // Set before the image loads, so a callback arriving meanwhile sees the ad as
                    // shown; if anything in this block throws, the catch moves on to MainActivity.
                    mIsLoadAd = true;
                    BaseUtils.StaticParams.loadImage(this, 0, adConfig.optString("adimage"), imageView);
                    mCountTime = 3;
                    TextView tvTime = findViewById(R.id.tvTime);
                    tvTime.setVisibility(View.VISIBLE);
                    countTime(tvTime);
                } catch (Exception e) {
                    openActivity(MainActivity.class);
                    finish();
                }
            }
        }
    }

    private void countTime(TextView tvTime) {
        // Example: with mCountTime 3 the label shows 3s, then 2s and 1s at one-second steps, and
        // the tick that reaches 0 opens MainActivity instead of showing 0s.
        setText(tvTime, getString(R.string.app_skip_xxx, mCountTime + "s"));
        tvTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountTime--;
                // A tick that fires after the activity is destroyed, for example after a skip,
                // does nothing and ends the chain.
                if (isDestroyed()) {
                    return;
                }
                if (mCountTime == 0) {
                    openActivity(MainActivity.class);
                    finish();
                } else {
                    countTime(tvTime);
                }
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
