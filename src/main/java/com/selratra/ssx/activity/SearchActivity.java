/*
 * Runs a combined search over course content and questions, typed or spoken, and shows a short
 * preview of each. Typed text goes through search() to the presenter with type 0 and page 1. The
 * presenter calls back searchSuccess, which rebuilds the adapter as a header row, up to three
 * result rows and a footer row for each non-empty section. Spoken input comes from a speech
 * recognizer dialog whose final result fills the search box and starts the same search. Tapping a
 * header opens SearchResultActivity for that section, and tapping a result asks the presenter for
 * its detail, whose callbacks open the question or content screen.
 */
package com.selratra.ssx.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.lib.activity.BaseActivity;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MultiItemBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.SearchItemBean;
import com.common.lib.bean.SearchResultBean;
import com.common.lib.interfaces.PermissionCallBack;
import com.common.lib.utils.PermissionUtil;
import com.selratra.ssx.R;
import com.selratra.ssx.adapter.SearchResultAdapter;
import com.selratra.ssx.contract.SearchContract;
import com.selratra.ssx.presenter.SearchPresenter;
import com.selratra.ssx.utils.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity<SearchContract.Presenter> implements SearchContract.View {
    /**
     * Launch mode read from the "extra" intent value; 1 opens the voice dialog as soon as the
     * screen is built, and any other value waits for input.
     */
    private int mFromType;
    private SearchResultAdapter mAdapter;
    /**
     * Recognized text gathered across the partial results of one voice session; startRecord resets
     * it to empty so fragments from an earlier session never carry over.
     */
    private String mSearchText;
    private RecognizerDialog mIatDialog;
    /**
     * Query of the last search that succeeded, forwarded to SearchResultActivity so the full list
     * repeats that query even if the box has been edited since.
     */
    private String mCurrentSearchText;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTopStatusBarStyle(findViewById(R.id.topView));
        mFromType = getIntent().getIntExtra("extra", 0);
        ((EditText) findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter key trigger a search;
                // when the box is empty, search() returns false and the event is left unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!search()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        setViewsOnClickListener(new int[]{R.id.ivSearch, R.id.ivVoice});
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        getAdapter().onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(getAdapter());
        // Simulating a click reuses the permission check in onClick rather than repeating it here.
        if (mFromType == 1) {
            findViewById(R.id.ivVoice).performClick();
        }
    }

    /**
     * Builds the single adapter lazily on first use, so onCreated and searchSuccess share one
     * instance and one click listener.
     */
    private SearchResultAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter(this);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    MultiItemBean bean = mAdapter.getItem(position);
                    // Row types: 0 is a section header whose bean is an int section id (1 for
                    // content, 2 for questions), 1 is a content result and 2 is a question result;
                    // footer rows of type 3 have no case and do nothing when tapped.
                    switch (bean.getItemType()) {
                        case 0:
                            Bundle bundle = new Bundle();
                            // The header's section id becomes the "extra" type read by
                            // SearchResultActivity, where 1 selects content and any other value
                            // selects questions.
                            bundle.putInt("extra", (int) bean.getBean());
                            bundle.putString("extra_2", mCurrentSearchText);
                            openActivity(SearchResultActivity.class, bundle);
                            break;
                        case 1:
                            getPresenter().contentDetail(((SearchItemBean) bean.getBean()).getId());
                            break;
                        case 2:
                            getPresenter().questionDetail(((SearchItemBean) bean.getBean()).getId());
                            break;
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected SearchContract.Presenter onCreatePresenter() {
        return new SearchPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivVoice:
                // Recording needs RECORD_AUDIO; without it the dialog starts only after the
                // permission request succeeds, and a refusal does nothing.
                if (!PermissionUtil.INSTANCE.isGrantPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    requestPermission(new PermissionCallBack() {
                        @Override
                        public void onSuccess() {
                            startRecord();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, Manifest.permission.RECORD_AUDIO);
                } else {
                    startRecord();
                }
                break;
            case R.id.ivSearch:
                search();
                break;
        }
    }

    private void startRecord() {
        // Clearing both the box and the accumulator makes the voice result replace the previous
        // query instead of extending it.
        setText(R.id.etSearch, "");
        mSearchText = "";
        // The dialog is created and configured once and reused on later taps; onDestroy releases
        // it.
        if (mIatDialog == null) {
            mIatDialog = new RecognizerDialog(this, new InitListener() {
                @Override
                public void onInit(int i) {

                }
            });
            // Dictation in Mandarin Chinese, which is why Chinese punctuation is stripped from the
            // final text below.
            mIatDialog.setParameter(SpeechConstant.DOMAIN, "iat");
            mIatDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mIatDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
            mIatDialog.setListener(new RecognizerDialogListener() {
                @Override
                public void onResult(RecognizerResult recognizerResult, boolean b) {
                    // Each callback carries one fragment; fragments are joined until the boolean
                    // flag marks the final one.
                    mSearchText += JsonParser.parseIatResult(recognizerResult.getResultString());
                    if (b) {
                        EditText editText = findViewById(R.id.etSearch);
                        // The recognizer may add a Chinese full stop or commas; both are removed
                        // so the query holds only the spoken words.
                        if (mSearchText.contains("。") || mSearchText.contains("，")) {
                            mSearchText = mSearchText.replaceAll("。", "").replaceAll("，", "");
                        }
                        editText.setText(mSearchText);
                        // An empty recognition still clears the box but starts no search, so no
                        // empty-input toast appears.
                        if (!TextUtils.isEmpty(mSearchText)) {
                            editText.setSelection(mSearchText.length());
                            search();
                        }
                    }
                }

                @Override
                public void onError(SpeechError speechError) {

                }
            });
        }
        mIatDialog.show();
        // Blanks the dialog's text view tagged "textlink"; the lookup runs after show() and
        // expects that view to be found.
        TextView hintTextView = mIatDialog.getWindow().getDecorView().findViewWithTag("textlink");
        hintTextView.setText("");
    }

    /**
     * Reads the box, rejects empty text with a toast and returns false, and otherwise empties the
     * list and requests type 0, page 1; the boolean tells the editor listener whether the key was
     * handled.
     */
    private boolean search() {
        String searchText = getTextById(R.id.etSearch);
        if (TextUtils.isEmpty(searchText)) {
            showToast(R.string.app_please_input_search_text);
            return false;
        }
        // Old results are dropped at once, so the list stays empty until searchSuccess refills it.
        getAdapter().setNewInstance(null);
        getAdapter().notifyDataSetChanged();
        getPresenter().search(searchText, 0, 1);
        return true;
    }

    @Override
    public void searchSuccess(int pageNo, String searchText, SearchResultBean searchResultBean) {
        mCurrentSearchText = searchText;
        // The list is rebuilt from scratch on every result, so repeating a search never duplicates
        // rows.
        getAdapter().getData().clear();
        getAdapter().notifyDataSetChanged();
        ArrayList<SearchItemBean> contentList = searchResultBean.getContent();
        if (contentList != null && !contentList.isEmpty()) {
            // Header value 1 marks the content section and is the value a tap on the header passes
            // on.
            getAdapter().addData(new MultiItemBean(0, 1));
            int count = 0;
            // Shows at most three rows and marks the row that ends the preview as last: with five
            // items the third is marked and the loop stops; with two items the second is marked
            // because count then equals the list size.
            for (SearchItemBean searchItemBean : contentList) {
                getAdapter().addData(new MultiItemBean(1, searchItemBean));
                count++;
                if (count == 3) {
                    searchItemBean.setLastItem(true);
                    break;
                }
                searchItemBean.setLastItem(count == contentList.size());
            }
            // A footer row with no bean closes the section.
            getAdapter().addData(new MultiItemBean(3, null));
        }
        ArrayList<SearchItemBean> questionList = searchResultBean.getQeustion();
        if (questionList != null && !questionList.isEmpty()) {
            getAdapter().addData(new MultiItemBean(0, 2));
            int count = 0;
            for (SearchItemBean searchItemBean : questionList) {
                getAdapter().addData(new MultiItemBean(2, searchItemBean));
                count++;
                if (count == 3) {
                    searchItemBean.setLastItem(true);
                    break;
                }
                searchItemBean.setLastItem(count == questionList.size());
            }
            getAdapter().addData(new MultiItemBean(3, null));
        }
        hideKeyboard(findViewById(R.id.etSearch));
    }

    @Override
    public void questionDetailSuccess(QuestionBean questionBean) {
        // The question screen takes a list, so the single question is wrapped in one and sent with
        // "extra" set to 0; a null result opens nothing.
        if (questionBean != null) {
            ArrayList<QuestionBean> questionBeans = new ArrayList<>();
            questionBeans.add(questionBean);
            Bundle bundle = new Bundle();
            bundle.putInt("extra", 0);
            bundle.putSerializable("extra_2", questionBeans);
            openActivity(DoQuestionActivity.class, bundle);
        }
    }

    @Override
    public void contentDetailSuccess(CourseContentBean courseContentBean) {
        if (courseContentBean == null) {
            return;
        }
        // AITeachActivity receives a one-element list under "extra".
        ArrayList<CourseContentBean> courseContentBeans = new ArrayList<>();
        courseContentBeans.add(courseContentBean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", courseContentBeans);
        openActivity(AITeachActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing before destroy closes a dialog that may still be showing when the screen goes
        // away.
        if (mIatDialog != null) {
            mIatDialog.dismiss();
            mIatDialog.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }
}
