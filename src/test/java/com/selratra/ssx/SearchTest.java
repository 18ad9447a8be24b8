/*
 * Exercises the search screens under Robolectric against the shared test server. The tests cover a
 * typed keyword, a spoken keyword, an empty keyword, the full result list for one section with its
 * refresh, and the screens a hit opens. Helpers read the RecyclerView with id recyclerView from
 * whichever activity is passed, so they serve both SearchActivity and SearchResultActivity. Rows
 * are measured and laid out before they are read or clicked. After a click, the next started
 * activity's intent is checked for its target class and extras.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MultiItemBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.SearchItemBean;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.SearchActivity;
import com.selratra.ssx.activity.SearchResultActivity;
import com.selratra.ssx.adapter.SearchResultAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTest {

    /**
     * The int under "extra" picks how the search starts: the tests pass 0 for typed input, and 1,
     * after granting RECORD_AUDIO, to have the RecognizerDialog shown on start.
     */
    private SearchActivity open(int extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra", extra);
        return start(SearchActivity.class, bundle);
    }

    private static SearchResultAdapter adapter(Activity a) {
        // The cast holds for both search screens, because each hosts a SearchResultAdapter under
        // this id.
        return (SearchResultAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Without a measure and layout pass, the RecyclerView has no bound view holders and
        // findViewHolderForAdapterPosition returns null. The 1080 by 5000 pixel box is large
        // enough for every position these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Reads a row's title straight from the adapter's data, with no layout needed.
     */
    private static String hit(MultiItemBean bean) {
        return ((SearchItemBean) bean.getBean()).getTitle();
    }

    /**
     * Clicks a row, waits until an activity start is recorded, takes that intent, and asserts its
     * target class. The intent is returned so the caller can check its extras.
     */
    private Intent clickForScreen(Activity a, int position, Class<?> cls) {
        assertTrue(row(a, position).performClick());
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void textSearchShowsSectionsAndOpensHits() {
        SearchActivity search = open(0);
        ((EditText) search.findViewById(R.id.etSearch)).setText("layers");
        click(search, R.id.ivSearch);
        // Eight rows are expected: a content header at 0 with content hits after it, and a subject
        // header at 4 with question hits after it.
        waitUntil(() -> adapter(search).getItemCount() == 8);
        assertEquals(search.getString(R.string.app_content), title(search, 0));
        assertEquals("The seven OSI layers", title(search, 1));
        assertEquals("TCP/IP layers", title(search, 2));
        assertEquals(search.getString(R.string.app_subject), title(search, 4));
        assertEquals("How many layers does the OSI model have?", title(search, 5));

        // Clicking the subject header row opens SearchResultActivity, which lists the subject's
        // hits on a screen of its own.
        assertTrue(row(search, 4).performClick());
        SearchResultActivity all = next(SearchResultActivity.class);
        waitUntil(() -> adapter(all).getItemCount() == 2);
        assertEquals("The TCP/IP model has seven layers.", hit(adapter(all).getItem(1)));

        // A content hit opens AI teach with a one-element list holding that content under "extra".
        Intent teach = clickForScreen(search, 1, AITeachActivity.class);
        List<CourseContentBean> contents = (List<CourseContentBean>) teach.getSerializableExtra("extra");
        assertEquals(1, contents.size());
        assertEquals("The seven OSI layers", contents.get(0).getTitle());

        // A question hit opens DoQuestionActivity with 0 under "extra" and the hit list under
        // "extra_2". The first entry's id, 13, identifies the question.
        Intent question = clickForScreen(search, 6, DoQuestionActivity.class);
        assertEquals(0, question.getIntExtra("extra", -1));
        ArrayList<QuestionBean> questions = (ArrayList<QuestionBean>) question.getSerializableExtra("extra_2");
        assertEquals(13, questions.get(0).getId());
    }

    @Test
    public void refreshedResultsReplaceTheShownRows() {
        // Puts a question into the server that only the keyword "zebra" matches, so the result
        // screen shows exactly one row.
        JsonObject question = new JsonObject();
        question.addProperty("id", 9001);
        question.addProperty("subject", "Which zebra crossing?");
        question.addProperty("catalogId", 1012);
        // Writes to server are made while holding its lock, as they are throughout these tests.
        synchronized (server) {
            server.questions.put(9001, question);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra", 2);
        bundle.putString("extra_2", "zebra");
        // Here "extra" is 2 and "extra_2" carries the keyword, which opens the result screen
        // directly with no search screen in front of it.
        SearchResultActivity result = start(SearchResultActivity.class, bundle);
        waitUntil(() -> adapter(result).getItemCount() == 1);
        assertEquals("Which zebra crossing?", title(result, 0));
        synchronized (server) { // page one comes back empty this time
            server.questions.remove(9001);
        }
        ((SmartRefreshLayout) result.findViewById(R.id.smartRefreshLayout)).autoRefresh();
        settle();
        // Zero child views shows that the empty page replaced the earlier row instead of being
        // appended after it.
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void voiceInputRunsTheSearch() {
        // The permission must be granted before the activity starts, because the assertion right
        // after open expects the dialog already showing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SearchActivity search = open(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecognizerDialog && dialog.isShowing());
        // Walks the dialog's own layout: child 1 of its root is used as the text field and child 2
        // as the button that returns the recognized text.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("seven OSI，。");
        assertTrue(root.getChildAt(2).performClick());
        // The full-width comma and full-width full stop are removed from the recognized text
        // before the search runs. The expected keyword is therefore "seven OSI", which yields
        // three rows.
        waitUntil(() -> adapter(search).getItemCount() == 3);
        assertEquals("seven OSI", text(search, R.id.etSearch));
        assertEquals("The seven OSI layers", hit(adapter(search).getItem(1)));
    }

    @Test
    public void emptyKeywordOnlyToasts() {
        SearchActivity search = open(0);
        // With no text in etSearch, the search button only shows a toast. The settle that follows
        // lets any pending work finish, proving that no rows arrive.
        click(search, R.id.ivSearch);
        assertEquals(search.getString(R.string.app_please_input_search_text), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, adapter(search).getItemCount());
    }
}
