/*
 * Shows the signed-in user's account screen and lets the user log out, edit the nickname or
 * replace the avatar. Name, phone and avatar are read from the cached user in DataManager on each
 * resume. A picked image comes back through onGetImageWithUri, where it is shrunk if needed,
 * Base64-encoded and passed to the presenter. updateAvatarSuccess then stores the returned URL in
 * that same cached user and redraws the avatar. The cached user is the state these steps share.
 */
package com.selratra.ssx.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.BaseUtils;
import com.common.lib.utils.BitmapUtil;
import com.common.lib.utils.LogUtil;
import com.common.lib.utils.MediaStoreUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.UserInfoContract;
import com.selratra.ssx.presenter.UserInfoPresenter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseActivity<UserInfoContract.Presenter>
    implements UserInfoContract.View {

  /**
   * Limit in bytes: 200 * 1024 = 204800. A picked file longer than this is re-encoded before
   * upload.
   */
  private static final long PHOTO_MAX_SIZE = 200 * 1024;

  @Override protected void onCreated(Bundle savedInstanceState) {
    setTopStatusBarStyle(findViewById(R.id.topView));
    setText(R.id.tvTitle, R.string.app_account_data);
    // The logout, avatar and nickname rows all go to this activity's onClick.
    setViewsOnClickListener(R.id.tvLogout, R.id.llAvatar, R.id.llNick);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_user_info;
  }

  @Override public void onResume() {
    super.onResume();
    // The cached user is read on every resume rather than once at creation, so values changed
    // while this screen was hidden appear on return.
    UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
    setText(R.id.tvNick, userBean.getName());
    setText(R.id.tvMobile, userBean.getTelephone());
    BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar, userBean.getHeadpic(),
        findViewById(R.id.ivAvatar));
  }

  @Override protected UserInfoContract.Presenter onCreatePresenter() {
    return new UserInfoPresenter(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tvLogout:
        // The session is cleared before the "finish_activities" map is posted on the default
        // EventBus for any subscriber to act on; the login screen opens last.
        DataManager.Companion.getInstance().logout();
        Map<String, String> event = new HashMap<>();
        event.put("finish_activities", "");
        EventBus.getDefault().post(event);
        openActivity(LoginActivity.class);
        break;
      case R.id.llAvatar:
        showSelectPhotoTypeDialog(0);
        break;
      case R.id.llNick:
        openActivity(UpdateNickActivity.class);
        break;
    }
  }

  @Override public void onGetImageWithUri(Uri uri) {
    String photoPath = MediaStoreUtil.INSTANCE.getRealPathFromUri(this, uri);
    File file = new File(photoPath);
    // If the resolved path does not exist, nothing is uploaded and the user sees no message.
    if (file.exists()) {
      LogUtil.LogE(file.length() + ": " + PHOTO_MAX_SIZE);
      // Example: a 500 KB photo exceeds 204800 bytes, so it is decoded at half the screen's width
      // and height and saved as a new JPEG, which replaces file. The temporary bitmap is recycled
      // once saved.
      if (file.length() > PHOTO_MAX_SIZE) {
        Bitmap temp = BitmapUtil.INSTANCE.getBitmapFromFile(file,
            getDisplayMetrics().widthPixels / 2, getDisplayMetrics().heightPixels / 2);
        file = BaseUtils.StaticParams.saveJpeg(temp, this);
        temp.recycle();
      }
      LogUtil.LogE(file.length() + ", " + PHOTO_MAX_SIZE);
      // The second decode is bounded by the screen width in both directions. The bitmap is
      // recycled as soon as its Base64 string exists.
      Bitmap bitmap = BitmapUtil.INSTANCE.getBitmapFromFile(file.getAbsolutePath(),
          getDisplayMetrics().widthPixels, getDisplayMetrics().widthPixels);
      String avatarBase64 = BitmapUtil.INSTANCE.bitmapToBase64(bitmap);
      bitmap.recycle();
      UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
      // The upload is keyed by the cached user's id, and success returns through
      // updateAvatarSuccess.
      getPresenter().updateAvatar(userBean.getId(), avatarBase64);
    }
  }

  @Override public void updateAvatarSuccess(String avatarUrl) {
    UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
    userBean.setHeadpic(avatarUrl);
    // Saving the changed user keeps the new avatar URL for the next onResume.
    DataManager.Companion.getInstance().saveMyInfo(userBean);
    BaseUtils.StaticParams.displayCircleImageView(this, R.drawable.app_default_avatar, userBean.getHeadpic(),
        findViewById(R.id.ivAvatar));
  }
}
