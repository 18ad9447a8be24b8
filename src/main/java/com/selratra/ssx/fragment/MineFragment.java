/*
 * Profile tab: shows the signed-in user's name and avatar, or a not-logged-in placeholder, and
 * shows or hides a card based on mIsShowFansView. Each tapped entry opens its screen after a login
 * check. resetView runs on every onResume, so profile changes made on other screens appear on
 * return. setShowFansView can be called before the view exists; the stored flag is applied later
 * by resetView.
 */
package com.selratra.ssx.fragment;

import android.os.Bundle;
import android.view.View;

import com.common.lib.bean.UserBean;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.common.lib.utils.BaseUtils;
import com.selratra.ssx.R;
import com.selratra.ssx.activity.AboutUsActivity;
import com.selratra.ssx.activity.FeedBackActivity;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.MyCollectActivity;
import com.selratra.ssx.activity.MyFanActivity;
import com.selratra.ssx.activity.MyFriendActivity;
import com.selratra.ssx.activity.MyNotificationActivity;
import com.selratra.ssx.activity.MyPublishActivity;
import com.selratra.ssx.activity.SettingActivity;
import com.selratra.ssx.activity.UserInfoActivity;

public class MineFragment extends BaseFragment<EmptyContract.Presenter> implements EmptyContract.View {

    @Override
    protected EmptyContract.Presenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Whether R.id.cardView is shown. It is kept on the fragment so it survives until the view
     * exists.
     */
    private boolean mIsShowFansView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Status bar styling is applied to the top container instead of the whole root view.
        setTopStatusBarStyle(view.findViewById(R.id.llTop));
        setViewsOnClickListener(R.id.llAccount, R.id.llFollow, R.id.ivNotification, R.id.tvMyFriend,
                R.id.llFan, R.id.llCollect, R.id.ivMore, R.id.llLike, R.id.tvMyPublish, R.id.tvSuggestion, R.id.tvAboutUs, R.id.tvSetting);
    }

    /**
     * Shows or hides the card from the flag, then fills name and avatar from DataManager's cached
     * user. A null user means not logged in, so the placeholder text and default avatar are shown.
     */
    private void resetView() {
        if (mIsShowFansView) {
            setViewVisible(R.id.cardView);
        } else {
            setViewGone(R.id.cardView);
        }
        UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
        if (userBean == null) {
            setText(R.id.tvName, R.string.app_not_login);
            BaseUtils.StaticParams.displayCircleImageView(getActivity(), R.drawable.app_default_avatar, "", getView().findViewById(R.id.ivAvatar));
            return;
        }
        setText(R.id.tvName, userBean.getName());
        // The default avatar drawable is passed along with the user's picture address.
        BaseUtils.StaticParams.displayCircleImageView(getActivity(), R.drawable.app_default_avatar, userBean.getHeadpic(), getView().findViewById(R.id.ivAvatar));
    }

    @Override
    public void onResume() {
        super.onResume();
        resetView();
    }

    /**
     * Stores the flag first. If there is no view yet, resetView applies the flag on the next
     * resume; otherwise the card is toggled now.
     */
    public void setShowFansView(boolean showFansView) {
        this.mIsShowFansView = showFansView;
        if (getView() == null) {
            return;
        }
        if (mIsShowFansView) {
            setViewVisible(R.id.cardView);
        } else {
            setViewGone(R.id.cardView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap goes through the login check first; when goLogin returns true, no screen is
        // opened.
        if (goLogin(LoginActivity.class)) {
            return;
        }
        switch (v.getId()) {
            case R.id.llAccount:
                openActivity(UserInfoActivity.class);
                break;
            case R.id.ivNotification:
                openActivity(MyNotificationActivity.class);
                break;
            case R.id.tvMyFriend:
                openActivity(MyFriendActivity.class);
                break;
            case R.id.llFan:
                openActivity(MyFanActivity.class);
                break;
            case R.id.llCollect:
                openActivity(MyCollectActivity.class);
                break;
            // Both the more icon and the suggestion entry open the feedback screen with extra 4.
            case R.id.ivMore:
            case R.id.tvSuggestion:
                Bundle bundle = new Bundle();
                bundle.putInt("extra", 4);
                openActivity(FeedBackActivity.class, bundle);
                break;
            case R.id.tvMyPublish:
                openActivity(MyPublishActivity.class);
                break;
            case R.id.tvAboutUs:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.tvSetting:
                openActivity(SettingActivity.class);
                break;
        }
    }
}
