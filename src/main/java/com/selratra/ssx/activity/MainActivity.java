/*
 * Hosts the five tab fragments and switches between them from the bottom bar. An "extra" URL in
 * the launch intent is first opened in WebsiteActivity. The discover tab and the Mine page's fans
 * view are set from the cached home config at creation, and set again each time the presenter
 * reports a config refresh, which is requested on every resume. Until the user agrees to the
 * privacy dialog, it is shown on every launch. Declining it, or dismissing it without agreeing,
 * finishes the activity.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.lib.activity.BaseActivity;
import com.common.lib.activity.WebsiteActivity;
import com.common.lib.bean.CourseBean;
import com.common.lib.bean.HomeConfigBean;
import com.common.lib.bean.UserBean;
import com.common.lib.dialog.MyDialogFragment;
import com.common.lib.fragment.BaseFragment;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.MainContract;
import com.selratra.ssx.fragment.DiscoverFragment;
import com.selratra.ssx.fragment.HomeFragment;
import com.selratra.ssx.fragment.MineFragment;
import com.selratra.ssx.fragment.QuestionBankFragment;
import com.selratra.ssx.fragment.StudyFragment;
import com.selratra.ssx.presenter.MainPresenter;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;

/**
 * 首页
 */
public class MainActivity extends BaseActivity<MainContract.Presenter> implements MainContract.View {

    /**
     * Position is significant. Index i pairs with bottom-bar child i and with getResIdByIndex(i),
     * and resetView casts index 4 to MineFragment and shows or hides child 3.
     */
    private ArrayList<BaseFragment> mBaseFragment;  //首页5个fragment集合
    /**
     * Set only by resetBottomBar; the tab click listener compares against it to ignore a tap on
     * the active tab.
     */
    private int mCurrentItem;   //当前fragment序号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // A non-empty "extra" string is forwarded unchanged to WebsiteActivity, and setup of this
        // screen continues underneath it.
        if (getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString("extra", "");
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra", url);
                openActivity(WebsiteActivity.class, bundle);
            }
        }

        //初始化5个fragment，添加到集合中，然后初始化控件
        initFragments();
        // The fragment list must be built before switchFragment(mBaseFragment.get(0)) and
        // resetView, which index into it.
        initViews();

        //修改第一个fragment为选中状态
        switchFragment(mBaseFragment.get(0));
        resetBottomBar(0);
        resetView();

        // The flag defaults to false and is written as true only by the dialog's agree button, so
        // the dialog is shown again on each creation until the user agrees.
        boolean isShow = PrefUtil.getBoolean(this, "is_show_privacy_dialog", false);
        if (!isShow) {
            showPrivacyDialog();
        }
    }

    //初始化5个fragment，添加到集合中
    private void initFragments() {
        mBaseFragment = new ArrayList<>();
        mBaseFragment.add(new HomeFragment());
        mBaseFragment.add(new StudyFragment());
        mBaseFragment.add(new QuestionBankFragment());
        mBaseFragment.add(new DiscoverFragment());
        mBaseFragment.add(new MineFragment());
    }

    @Override
    public void onResume() {
        // The result comes back through getHomeConfigSuccess, which reapplies resetView with the
        // updated list.
        super.onResume();

        //更新首页配置信息
        getPresenter().homeConfigs();
    }

    /**
     * 功能：初始化Presenter
     */
    @Override
    protected MainContract.Presenter onCreatePresenter() {
        return new MainPresenter(this);
    }

    /**
     * 功能：给底部5个导航按钮设置监听
     */
    private void initViews() {
        //遍历底部的5个子布局，并设置点击监听
        LinearLayout llBottom = findViewById(R.id.llBottom);
        int childCount = llBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = llBottom.getChildAt(i);
            // The child's position is stored as its tag, so the shared listener knows which
            // fragment and icon set to use.
            childView.setTag(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // Tapping the active tab does nothing, so the video player is not released and
                    // the fragment is not switched again.
                    if (index == mCurrentItem) return;
                    // Any playing video is released before the switch.
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    switchFragment(mBaseFragment.get(index));
                    resetBottomBar(index);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 功能：设置Fragment容器的id
     */
    @Override
    public int getContainerViewId() {
        // Gives BaseActivity the view id of the fragment container.
        return R.id.fl;
    }

    /**
     * 功能：设置底部按钮的状态
     */
    private void resetBottomBar(int index) {
        // Example: with index 2, child 2 gets app_question_bank_on and the blue text color, and
        // every other child gets its off icon and grey text.
        mCurrentItem = index;
        LinearLayout llBottom = findViewById(R.id.llBottom);
        int childCount = llBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each bottom child is assumed to be a ViewGroup with the icon ImageView at position 0
            // and the label TextView at position 1.
            ViewGroup childView = (ViewGroup) llBottom.getChildAt(i);
            ImageView ivIcon = (ImageView) childView.getChildAt(0);
            ivIcon.setImageResource(getResIdByIndex(i, index == i));
            TextView tvText = (TextView) childView.getChildAt(1);
            tvText.setTextColor(ContextCompat.getColor(this, index == i ? R.color.color_43_6e_ff : R.color.color_a0_a0_a0));
        }
    }

    //获取底部icon的id
    private int getResIdByIndex(int index, boolean isSelect) {
        switch (index) {
            case 0:
                return isSelect ? R.drawable.app_home_on : R.drawable.app_home_off;
            case 1:
                return isSelect ? R.drawable.app_study_on : R.drawable.app_study_off;
            case 2:
                return isSelect ? R.drawable.app_question_bank_on : R.drawable.app_question_bank_off;
            case 3:
                return isSelect ? R.drawable.app_discover_on : R.drawable.app_discover_off;
            case 4:
                return isSelect ? R.drawable.app_mine_on : R.drawable.app_mine_off;
        }
        // Any index outside 0 to 4 yields 0.
        return 0;
    }

    @Override
    public void getStudyCatalogsSuccess(ArrayList<CourseBean> courseBeans) {
    }

    @Override
    public void getHomeConfigSuccess() {
        resetView();
    }

    private void resetView() {
        ArrayList<HomeConfigBean> lists = DataManager.Companion.getInstance().getHomeConfigList();
        if (lists == null || lists.isEmpty()) return;
        // The loop has no break, so if a name appears more than once, the last entry with that
        // name is used.
        HomeConfigBean discoverConfig = null, testUserConfig = null;
        for (HomeConfigBean bean : lists) {
            if (bean.getName().equals("IS_SHOW_DISCOVER")) {
                discoverConfig = bean;
            } else if (bean.getName().equals("TEST_USER_LIST")) {
                testUserConfig = bean;
            }
        }

        UserBean userBean = DataManager.Companion.getInstance().getMyInfo();
        ViewGroup vBottom = findViewById(R.id.llBottom);
        View v = vBottom.getChildAt(3);
        // A test user is one whose telephone appears as a substring of the TEST_USER_LIST value.
        // That user always gets the fans view and a visible tab 3, whatever IS_SHOW_DISCOVER says.
        if (testUserConfig != null && userBean != null && testUserConfig.getValue().contains(userBean.getTelephone())) {
            MineFragment fragment = (MineFragment) mBaseFragment.get(4);
            fragment.setShowFansView(true);
            v.setVisibility(View.VISIBLE);
            return;
        }

        // For other users, "true" shows tab 3 and leaves the fans view as it was; any other value,
        // or no entry, hides tab 3 and turns the fans view off.
        if (discoverConfig != null && discoverConfig.getValue().equals("true")) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            MineFragment fragment = (MineFragment) mBaseFragment.get(4);
            fragment.setShowFansView(false);
        }
    }

    /**
     * 功能：展示用户隐私协议弹窗
     */
    private void showPrivacyDialog() {
        MyDialogFragment dialog = new MyDialogFragment(R.layout.layout_user_agree_privacy_dialog);
        // Touching outside does not close the dialog, so the user must press one of the two
        // buttons.
        dialog.setIsCanTouchDismiss(false);
        dialog.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                //设置标题
                ((TextView) view.findViewById(R.id.tv1)).setText(getString(R.string.app_user_protocol_title));
                //设置内容
                String protocolText = getString(R.string.app_user_protocol);
                String agreeText, privacyText;
                int agreeIndex, privacyIndex;

                //点击‘用户协议’事件
                agreeText = getString(R.string.app_user_agree);
                // The protocol text must contain this substring. Otherwise indexOf gives -1 and
                // setSpan throws. The span covers [agreeIndex, agreeIndex + length).
                agreeIndex = protocolText.indexOf(agreeText);
                SpannableString ss = new SpannableString(protocolText);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.color_43_6e_ff)), agreeIndex, agreeIndex + agreeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The empty updateDrawState keeps this span from changing how the text is drawn,
                // so the blue comes only from the ForegroundColorSpan over the same range.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }

                    @Override
                    public void onClick(View widget) {
                        // The page address is passed as "extra" and a label string as "extra_2",
                        // in the same keys MainActivity uses for its own launch URL.
                        Bundle bundle = new Bundle();
                        bundle.putString("extra", "http://docs.example/pages/user1.html");
                        bundle.putString("extra_2", getString(R.string.app_user_agree_1));
                        openActivity(WebsiteActivity.class, bundle);
                    }
                }, agreeIndex, agreeIndex + agreeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                //点击‘隐私政策’事件
                privacyText = getString(R.string.app_user_privacy);
                // Same rule as for the agreement text: the privacy substring must occur in the
                // protocol text for these spans to be valid.
                privacyIndex = protocolText.indexOf(privacyText);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.color_43_6e_ff)), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }

                    @Override
                    public void onClick(View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra", "http://docs.example/pages/user2.html");
                        bundle.putString("extra_2", getString(R.string.app_user_privacy_1));
                        openActivity(WebsiteActivity.class, bundle);
                    }
                }, privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                TextView tvText = view.findViewById(R.id.tv2);
                tvText.setText(ss);
                // Without LinkMovementMethod, taps on the TextView would not reach the
                // ClickableSpans.
                tvText.setMovementMethod(LinkMovementMethod.getInstance());
                TextView btn1 = view.findViewById(R.id.btn1);
                TextView btn2 = view.findViewById(R.id.btn2);
                btn1.setText(getString(R.string.app_not_use_now));
                btn2.setText(getString(R.string.app_agree));

                // Routes clicks on the two buttons to onViewClick below.
                dialog.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int id) {
                // btn1 closes the app screen at once. btn2 records agreement, which the dismiss
                // listener checks before deciding to finish.
                if (id == R.id.btn1) {
                    finish();
                } else if (id == R.id.btn2) {
                    PrefUtil.putBoolean(MainActivity.this, "is_show_privacy_dialog", true);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "MyDialogFragment");
        // On dismissal the stored flag is read again, and only a recorded agreement keeps the
        // activity open.
        dialog.setOnDismiss(new MyDialogFragment.IDismissListener() {
            @Override
            public void onDismiss() {
                boolean isShow = PrefUtil.getBoolean(MainActivity.this, "is_show_privacy_dialog", false);
                if (!isShow) {
                    finish();
                }
            }
        });
    }
}
