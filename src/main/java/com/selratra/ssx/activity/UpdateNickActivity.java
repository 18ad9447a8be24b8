/*
 * Lets the user change the nickname held in DataManager. The field starts with the current name.
 * OK sends the user id and the new text to the presenter, and updateNickSuccess writes the name
 * into the cached user, saves it and closes the screen.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.UpdateNickContract;
import com.selratra.ssx.presenter.UpdateNickPresenter;

public class UpdateNickActivity extends BaseActivity<UpdateNickContract.Presenter> implements UpdateNickContract.View {
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setText(R.id.tvTitle, R.string.app_set_nick);
        setViewsOnClickListener(new int[]{R.id.tvOk});
        setText(R.id.etNick, DataManager.Companion.getInstance().getMyInfo().getName());
    }

    @Override
    protected UpdateNickContract.Presenter onCreatePresenter() {
        return new UpdateNickPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                String nick = getTextById(R.id.etNick);
                // An empty nickname is refused with a toast and no request is made.
                if (TextUtils.isEmpty(nick)) {
                    showToast(R.string.app_please_input_nick);
                    return;
                }
                UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
                getPresenter().updateNick(userBean.getId(), nick);
                break;
        }
    }

    @Override
    public void updateNickSuccess(String nick) {
        // The cached name changes only after the presenter reports success, so a failed request
        // leaves the stored name as it was.
        UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
        userBean.setName(nick);
        DataManager.Companion.getInstance().saveMyInfo(userBean);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nick;
    }
}
