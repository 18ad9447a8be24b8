/*
 * Shows two checkboxes bound to boolean preferences, "show_exam_rate" and "double_speak_speed",
 * both false by default. Each change is written at once through PrefUtil, with no separate save
 * step.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.common.lib.activity.BaseActivity;
import com.common.lib.mvp.contract.EmptyContract;
import com.common.lib.mvp.presenter.EmptyPresenter;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.R;

public class SettingActivity extends BaseActivity<EmptyContract.Presenter> implements EmptyContract.View {
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_setting);
        CheckBox checkBox1 = findViewById(R.id.check1);
        CheckBox checkBox2 = findViewById(R.id.check2);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.putBoolean(SettingActivity.this, "show_exam_rate", isChecked);
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.putBoolean(SettingActivity.this, "double_speak_speed", isChecked);
            }
        });
        // The listeners are attached before the stored values are restored, so restoring a true
        // value fires the listener and writes that same value back; the stored value does not
        // change.
        checkBox1.setChecked(PrefUtil.getBoolean(this, "show_exam_rate", false));
        checkBox2.setChecked(PrefUtil.getBoolean(this, "double_speak_speed", false));
    }

    @Override
    protected EmptyContract.Presenter onCreatePresenter() {
        return new EmptyPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {

    }
}
