/*
 * Collects free-text feedback, showing a live character count, and submits it with a type taken
 * from the intent's "extra" (0 when absent). Empty text only shows a toast. A successful
 * submission shows a toast and closes the screen.
 */
package com.selratra.ssx.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.activity.BaseActivity;
import com.selratra.ssx.R;
import com.selratra.ssx.contract.FeedBackContract;
import com.selratra.ssx.presenter.FeedBackPresenter;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity<FeedBackContract.Presenter> implements FeedBackContract.View {

    // 反馈类型，随提交一起上传
    private int mType;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        setText(R.id.tvTitle, R.string.app_suggestion);
        // DoQuestionActivity opens this screen with type 2.
        mType = getIntent().getIntExtra("extra", 0);
        EditText etSuggestion = findViewById(R.id.etSuggestion);
        TextView tvLetterNum = findViewById(R.id.tvLetterNum);
        tvLetterNum.setText(getString(R.string.app_xxx_letters, "0"));
        etSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The count is the CharSequence length, so it counts UTF-16 units.
                tvLetterNum.setText(getString(R.string.app_xxx_letters, String.valueOf(charSequence.length())));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setViewsOnClickListener(R.id.tvSubmit);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected FeedBackContract.Presenter onCreatePresenter() {
        return new FeedBackPresenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSubmit:
                String text = getTextById(R.id.etSuggestion);
                if (TextUtils.isEmpty(text)) {
                    showToast(R.string.app_input_your_suggestion);
                    return;
                }
                // The second argument is always 0 from this screen.
                getPresenter().submitFeedback(mType, 0, text);
                break;
            default:
                break;
        }
    }

    @Override
    public void submitFeedbackSuccess() {
        showToast(R.string.app_feedback_success);
        finish();
    }
}
