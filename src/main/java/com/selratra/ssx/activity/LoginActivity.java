/*
 * Runs the login screen, which offers two routes: a phone number plus an SMS code, or QQ/WeChat
 * authorization through ShareSDK. Sending a code starts a 60-second countdown on the send button,
 * driven by a Timer whose ticks hop onto the UI thread. Third-party results arrive on the
 * PlatformActionListener callbacks, which pack them into Messages for handleMessage; handleMessage
 * then asks the presenter to log in. On a successful login the user is sent either to phone
 * binding or to the main screen. The home-config flag IS_SHOW_THIRD_LOGIN decides whether the
 * third-party rows are shown.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.LoginContract;
import com.selratra.ssx.presenter.LoginPresenter;
import com.iflytek.cloud.msc.util.NetworkUtil;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity<LoginContract.Presenter> implements LoginContract.View, Handler.Callback, PlatformActionListener {
	/**
	 * Seconds left on the send-code button. It is set to 60 on each send and decremented once per
	 * tick on the UI thread, and when it reaches 0 or below the button is restored.
	 */
	private int mTotalTime;     //倒计时的总时间
	/**
	 * Non-null only while a countdown runs. Each send replaces it, and it is cancelled and cleared
	 * when the countdown ends or the activity is destroyed.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * All three platform callbacks share this what value, so handleMessage tells the outcomes
	 * apart by arg1, not by what.
	 */
	private static final int MSG_ACTION_CCALLBACK = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		setViewsOnClickListener(R.id.tvSendCode, R.id.tvLogin, R.id.tvQQLogin, R.id.tvWeChatLogin);
		resetView();
	}

	/**
	 * 功能：初始化Presenter
	 */
	@Override
	protected LoginContract.Presenter onCreatePresenter() {
		return new LoginPresenter(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvSendCode -> {
				String phone = getTextById(R.id.etPhone);
				if (!TextUtils.isEmpty(phone)) {
					// Without a network nothing happens, with no toast. The countdown starts
					// before the request is sent; one that is still running is cancelled first.
					if (NetworkUtil.isNetworkAvailable(this)) {
						// Worked example: the first tick fires after 1000 ms and shows "59s" with
						// the button disabled; the sixtieth tick, about 60 s after sending, brings
						// the count to 0 and shows the resend text.
						mTotalTime = 60;
						if (mTimer != null) mTimer.cancel();
						mTimer = new Timer();
						initTimerTask();
						mTimer.schedule(mTask, 1000, 1000);
						getPresenter().sendValidCode(phone);
					}
				} else {
					showToast(getString(R.string.app_please_input_mobile));
				}
			}
			case R.id.tvWeChatLogin -> {
				// The WeChat and QQ branches differ only in which platform they fetch; both report
				// back to this activity's onComplete, onError and onCancel.
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(this);
				// 关闭sso授权
				wechat.SSOSetting(false);
				authorize(wechat);
			}
			case R.id.tvQQLogin -> {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(this);
				// 关闭sso授权
				qq.SSOSetting(false);
				authorize(qq);
			}
			case R.id.tvLogin -> {
				String phone = getTextById(R.id.etPhone);
				if (!TextUtils.isEmpty(phone)) {
					String code = getTextById(R.id.etCode);
					if (!TextUtils.isEmpty(code)) {
						getPresenter().loginByMobile(phone, code);
					} else {
						showToast(R.string.app_please_input_code);
					}
				} else {
					showToast(R.string.app_please_input_mobile);
				}
			}
		}
	}

	/**
	 * Shows the progress dialog that handleMessage later dismisses. When the client is valid, the
	 * stored account is removed first, and showUser(null) then requests the user's info from the
	 * platform.
	 */
	private void authorize(Platform plat) {
		showProgressDialog();
		if (plat.isClientValid()) {
			plat.removeAccount(true);
		}
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// arg1 encodes the outcome (1 success, 2 error, 3 cancel) and arg2 carries the action
		// code. obj holds the Platform here, which handleMessage reads on success; onError puts
		// the Throwable there instead.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message message) {
		// Runs for every outcome, closing the dialog opened in authorize.
		dismissProgressDialog();
		switch(message.arg1){
			case 1:
				// 成功
				Platform platform= (Platform) message.obj;
				String openId = platform.getDb().getUserId();
				String nickName = platform.getDb().getUserName();
				String iconUrl = platform.getDb().getUserIcon();
				int type = 0;
				// The login type is derived from the platform name: a name ending in QQ.NAME gives
				// 1, and any other name (here, WeChat) gives 2.
				if(platform.getName().endsWith(QQ.NAME)){
					type = 1;
				}else{
					type = 2;
				}
				String unionId = "";
				if (type == 2) {
					// A unionid is read only for type 2, from the platform's exported JSON. A
					// missing key or unparsable data leaves it empty, and the login still
					// proceeds.
					try {
						unionId = new JSONObject(platform.getDb().exportData()).getString("unionid");
					} catch (Exception e) {
						unionId = "";
					}
				}
				getPresenter().loginByThird(type, openId, unionId, nickName, iconUrl);
				break;
			case 2:
				// 失败
				showToast(R.string.app_authorize_login_fail);
				break;
			case 3:
				// 取消
				showToast(R.string.app_authorize_login_cancel);
				break;
		}
		// Returns false after handling, whatever the outcome.
		return false;
	}

	/**
	 * 功能：初始化计时器
	 */
	private void initTimerTask() {
		// Each tick posts its work to the UI thread, so mTotalTime and the button are only touched
		// there.
		mTask = new TimerTask() {
			@Override
			public void run() {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the tick once the activity is finishing, so a late tick does not
						// update its views.
						if (isFinish()) return;

						mTotalTime--;
						TextView textCounter = findViewById(R.id.tvSendCode);
						// Ending the countdown re-enables the button and clears mTimer, which lets
						// the next send create a fresh Timer.
						if (mTotalTime <= 0) {
							textCounter.setTextColor(getResources().getColor(R.color.color_16_16_16));
							textCounter.setText(getString(R.string.app_resend_code));
							textCounter.setEnabled(true);
							mTimer.cancel();
							mTimer = null;
						} else {
							textCounter.setTextColor(getResources().getColor(R.color.color_43_6e_ff));
							textCounter.setText(mTotalTime + "s");
							textCounter.setEnabled(false);
						}
					}
				});
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so no further ticks are scheduled after the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void sendValidCodeSuccess() {
	}

	@Override
	public void loginByMobileSuccess(UserBean userBean) {
		// An empty telephone means the account has no bound phone yet. The user is passed under
		// "extra" to BindPhoneActivity, and this screen stays open.
		if (TextUtils.isEmpty(userBean.getTelephone())) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra", userBean);
			openActivity(BindPhoneActivity.class, bundle);
		} else {
			DataManager.Companion.getInstance().saveMyInfo(userBean);
			openActivity(MainActivity.class);
			finish();
			// After saving the user and opening the main screen, a map keyed "refresh_course" is
			// posted on the default EventBus.
			HashMap<String, Object> map = new HashMap<>();
			map.put("refresh_course", 0);
			EventBus.getDefault().post(map);
		}
	}

	private void resetView() {
		// Only the first IS_SHOW_THIRD_LOGIN entry is used. A missing list, entry or value leaves
		// the layout's own visibility unchanged; "true" shows ll3 and ll4, and any other value
		// hides them.
		ArrayList<HomeConfigBean> lists = DataManager.Companion.getInstance().getHomeConfigList();
		if (lists == null || lists.isEmpty()) return;
		HomeConfigBean config = null;
		for (HomeConfigBean bean : lists) {
			if (bean.getName().equals("IS_SHOW_THIRD_LOGIN")) {
				config = bean;
				break;
			}
		}
		if (config == null || TextUtils.isEmpty(config.getValue())) return;
		if (config.getValue().equals("true")) {
			setViewVisible(R.id.ll3, R.id.ll4);
		} else {
			setViewGone(R.id.ll3, R.id.ll4);
		}
	}
}
