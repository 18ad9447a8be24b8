/*
 * Binds a phone number to the user passed in "extra". It sends a verification code with a
 * 60-second resend countdown, then logs in by mobile with the code plus the user's type, id, union
 * id, name and head picture. On success it stores the phone under "loginPhone", saves the user in
 * DataManager, opens MainActivity and posts two EventBus maps, one to finish activities and one to
 * refresh courses. The Timer runs on its own thread, so each tick is moved to the UI thread, and
 * the timer is cancelled when the countdown ends or the activity is destroyed.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.BindPhoneContract;
import com.selratra.ssx.presenter.BindPhonePresenter;
import com.iflytek.cloud.msc.util.NetworkUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseActivity<BindPhoneContract.Presenter> implements BindPhoneContract.View {

    private UserBean mUser;
    private TimerTask mTask;
    /**
     * Seconds left before the code can be resent, counted down from 60 by the timer task.
     */
    private int mTotalTime;
    private Timer mTimer;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setViewsOnClickListener(new int[]{R.id.tvSendCode, R.id.tvOk});
        setText(R.id.tvTitle, R.string.app_bind_phone);
        mUser = (UserBean) getIntent().getSerializableExtra("extra");
    }

    @Override
    protected BindPhoneContract.Presenter onCreatePresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSendCode:
                String phone = getTextById(R.id.etPhone);
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.app_please_input_mobile));
                    return;
                }
                // Without a network, neither the countdown nor the code request happens.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // There are 60 ticks one second apart, the first after one second. The button
                    // shows "59s" first and is re-enabled after about 60 seconds. A countdown that
                    // is still running is cancelled, so only one timer ticks.
                    mTotalTime = 60;
                    if (mTimer != null) mTimer.cancel();
                    mTimer = new Timer();
                    initTimerTask();
                    mTimer.schedule(mTask, 1000, 1000);
                    getPresenter().sendValidCode(phone);
                }
                break;
            case R.id.tvOk:
                phone = getTextById(R.id.etPhone);
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.app_please_input_mobile);
                    return;
                }
                String code = getTextById(R.id.etCode);
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.app_please_input_code);
                    return;
                }
                // The code is checked on the server as part of the login; the third-party fields
                // come from the user passed to this screen.
                getPresenter().loginByMobile(phone, code, mUser.getType(), mUser.getUserid(),
                        mUser.getUnionId(), mUser.getName(), mUser.getHeadpic());
                break;
        }
    }

    // Counts down the resend button once per second until it can be used again
    private void initTimerTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the main thread, so view updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that arrives after the activity is finishing is ignored, so no
                        // views are touched.
                        if (isFinish()) {
                            return;
                        }
                        mTotalTime--;
                        TextView textView = findViewById(R.id.tvSendCode);
                        // At zero the button is restored and the timer is cancelled and cleared,
                        // so a later tap starts a fresh one.
                        if (mTotalTime <= 0) {
                            textView.setTextColor(getResources().getColor(R.color.color_16_16_16));
                            textView.setText(getString(R.string.app_resend_code));
                            textView.setEnabled(true);
                            mTimer.cancel();
                            mTimer = null;
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.color_43_6e_ff));
                            textView.setText(mTotalTime + "s");
                            textView.setEnabled(false);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks after the screen is gone if the countdown has not finished.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void sendValidCodeSuccess() {

    }

    @Override
    public void loginByMobileSuccess(UserBean user) {
        PrefUtil.putString(this, "loginPhone", user.getTelephone());
        DataManager.Companion.getInstance().saveMyInfo(user);
        // MainActivity opens before the finish event is posted; the refresh_course event then
        // tells listeners to reload courses for the newly saved user.
        openActivity(MainActivity.class);
        HashMap<String, Object> map = new HashMap<>();
        map.put("finish_activities", "");
        EventBus.getDefault().post(map);
        map = new HashMap<>();
        map.put("refresh_course", 0);
        EventBus.getDefault().post(map);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }
}
