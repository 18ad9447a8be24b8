/*
 * Tests comment lists on videos, course content and AI teach pages through the real screens. The
 * behaviours covered are posting, liking and unliking, replying to a head comment or to a listed
 * reply, ignoring blank input, and loading ten rows per page. Helpers post comments through the
 * app's HTTP calls and read the server's comment store while holding the server's lock. Rows are
 * reached by laying the RecyclerView out at a fixed large size. Each test logs in with phone
 * numbers of its own. Where other tests may comment on the same content, a test counts the
 * server's comments before acting and compares screen rows and server counts afterwards, with
 * settle letting requests return.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.VideoBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.CommentListActivity;
import com.selratra.ssx.activity.ReplyListActivity;
import com.selratra.ssx.activity.VideoDetailActivity;
import com.selratra.ssx.fragment.ContentItemFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.Store;

public class CommentTest extends AppTest {

    /** Uploads a video through the app's upload call and returns it from the user's own list. */
    static VideoBean upload(String title) throws Exception {
        // Writes a few bytes into output.mp4 in the cache directory so the upload call has a file
        // to send.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "output.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        call(o -> http().contentUploadVideo(0, title, file, o));
        // The first video on page 1 of the user's own list must be the one just uploaded; the
        // check uses its title.
        ArrayList<VideoBean> mine = call(o -> http().myPublishVideoList(1, o));
        assertEquals(title, mine.get(0).getName());
        return mine.get(0);
    }

    /**
     * Returns the Integer the comment call yields, which the tests use as the new comment's id.
     * parentId 0 makes a top-level comment; a nonzero replyId targets a listed reply under the
     * parent.
     */
    static int post(int type, int id, String text, int parentId, int replyId) {
        return AppTest.<Integer>call(o -> http().comment(type, id, text, parentId, replyId, o));
    }

    static Store.Comment find(String text) {
        // Holds the server's monitor while streaming its comment map. Returns the first comment
        // whose text matches exactly, or null when none does.
        synchronized (server) {
            return server.comments.values().stream().filter(c -> c.text.equals(text)).findFirst().orElse(null);
        }
    }

    static long count(int type, int id, int parentId) {
        synchronized (server) {
            // A nonzero parentId counts the replies under that head, whatever the content. Zero
            // counts top-level comments on the content; for example, count(1, 2, 0) matches
            // comments with parentId 0, contentType 1 and contentId 2.
            return server.comments.values().stream().filter(c -> parentId != 0 ? c.parentId == parentId
                    : c.parentId == 0 && c.contentType == type && c.contentId == id).count();
        }
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    static int rows(View root) {
        return list(root).getAdapter().getItemCount();
    }

    /** Lays the whole list out and returns row i. */
    static View row(View root, int i) {
        RecyclerView rv = list(root);
        // Measures exactly 320 by 20000 px so the RecyclerView binds every row, not only those
        // that fit a phone screen. findViewHolderForAdapterPosition returns null for a row that is
        // not laid out, and reading itemView would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String rowText(View root, int i) {
        return ((TextView) row(root, i).findViewById(R.id.tvComment)).getText().toString();
    }

    static void tap(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Types the text and taps send, then lets the answer come back. */
    static void send(Activity a, int sendId, String text) {
        ((EditText) a.findViewById(R.id.etComment)).setText(text);
        click(a, sendId);
        settle();
    }

    /** Likes row i, then takes the like back, checking the count on screen and on the server. */
    static void likeAndUnlike(View root, int i, int commentId) {
        // Reads the count before the first tap. Each step fetches the row again through row(),
        // because rebinding after a like can replace the row's views.
        int before = Integer.parseInt(((TextView) row(root, i).findViewById(R.id.tvPraiseNum)).getText().toString());
        tap(row(root, i), R.id.llPraiseNum);
        // Polls the label until it rises by exactly one, then requires the server's like list for
        // the comment to have the same size.
        waitUntil(() -> praise(root, i).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, find(commentId).likes.size());
        tap(row(root, i), R.id.llPraiseNum);
        waitUntil(() -> praise(root, i).equals(String.valueOf(before)));
        assertEquals(before, find(commentId).likes.size());
    }

    static String praise(View root, int i) {
        return ((TextView) row(root, i).findViewById(R.id.tvPraiseNum)).getText().toString();
    }

    static Store.Comment find(int id) {
        synchronized (server) {
            return server.comments.get(id);
        }
    }

    private VideoDetailActivity video(VideoBean video) {
        Bundle extras = new Bundle();
        // The video is passed serialized under "extra". settle lets the first comment page load.
        extras.putSerializable("extra", video);
        VideoDetailActivity a = start(VideoDetailActivity.class, extras);
        settle();
        return a;
    }

    private CommentListActivity commentList(int type, int id) {
        Bundle extras = new Bundle();
        // The content type goes under "extra" and the content id under "extra_2".
        extras.putInt("extra", type);
        extras.putInt("extra_2", id);
        CommentListActivity a = start(CommentListActivity.class, extras);
        settle();
        return a;
    }

    @Test
    public void postAndLikeVideoComments() throws Exception {
        login("15955505001");
        VideoBean v = upload("comments");
        VideoDetailActivity a = video(v);
        // A freshly uploaded video has no comments, so the empty view is shown.
        assertTrue(a.findViewById(R.id.flEmptyView).isShown());

        send(a, R.id.ivSendComment, "Great walkthrough");
        waitUntil(() -> rows(root(a)) == 1);
        assertEquals("Great walkthrough", rowText(root(a), 0));
        // After a send the box is cleared and the list takes the empty view's place.
        assertEquals("", text(a, R.id.etComment));
        assertTrue(a.findViewById(R.id.recyclerView).isShown());
        Store.Comment c = find("Great walkthrough");
        // Video comments are stored with contentType 4 and the video's id.
        assertEquals(4, c.contentType);
        assertEquals(v.getId(), c.contentId);
        likeAndUnlike(root(a), 0, c.id);
    }

    @Test
    public void postAndLikeContentAndQuestionComments() {
        login("15955505002");
        // Each pair is a content type and a content id. Comments are counted before acting because
        // other tests can comment on the same content.
        int[][] targets = {{1, 3}, {2, 12}};
        for (int[] t : targets) {
            String text = "Note on " + t[0] + "/" + t[1];
            long before = count(t[0], t[1], 0);
            CommentListActivity a = commentList(t[0], t[1]);
            int shown = rows(root(a));
            send(a, R.id.ivSend, text);
            waitUntil(() -> rows(root(a)) == shown + 1);
            // The new comment appears at the top of the list.
            assertEquals(text, rowText(root(a), 0));
            assertEquals(before + 1, count(t[0], t[1], 0));
            Store.Comment c = find(text);
            assertEquals(t[1], c.contentId);
            likeAndUnlike(root(a), 0, c.id);
            tap(row(root(a), 0), R.id.tvReply);
            // The reply screen receives the content type under "extra_2".
            assertEquals(t[0], next(ReplyListActivity.class).getIntent().getIntExtra("extra_2", 0));
        }
    }

    /** Opens AI teach on the content, lets its page finish loading and returns the page. */
    private ContentItemFragment aiTeachPage(int contentId) {
        // Fetches the content through the app's call and passes it to AI teach as a one-item list.
        CourseContentBean content = call(o -> http().contentDetail(contentId, o));
        ArrayList<CourseContentBean> list = new ArrayList<>();
        list.add(content);
        Bundle extras = new Bundle();
        extras.putSerializable("extra", list);
        AITeachActivity a = start(AITeachActivity.class, extras);
        // The first fragment is the page for that content.
        ContentItemFragment page = (ContentItemFragment) a.getSupportFragmentManager().getFragments().get(0);
        WebView web = page.getView().findViewById(R.id.webView);
        // Calls page-finished on the web view's client, with the webcontent as the URL, as a
        // finished load would. settle then lets the page's comments arrive.
        shadowOf(web).getWebViewClient().onPageFinished(web, content.getWebcontent());
        settle();
        return page;
    }

    @Test
    public void sendCommentDialogInAITeach() {
        login("15955505003");
        ContentItemFragment page = aiTeachPage(4);
        long before = count(1, 4, 0);
        int shown = rows(page.getView());

        // The first round sends only spaces and the second sends real text. Only the second may
        // reach the server, so the server count and the rows each rise by exactly one.
        for (String text : new String[]{"   ", "Clear explanation of default routes"}) {
            assertTrue(page.getView().findViewById(R.id.tvSendComment).performClick());
            idle();
            // Looks up, by tag, the dialog that this round's tap opened.
            DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
            ((EditText) dialog.getView().findViewById(R.id.etComment)).setText(text);
            assertTrue(dialog.getView().findViewById(R.id.ivSendComment).performClick());
            settle();
        }
        waitUntil(() -> rows(page.getView()) > shown);
        // After waiting for any growth, requires exactly one new row.
        assertEquals(shown + 1, rows(page.getView()));
        assertEquals(before + 1, count(1, 4, 0));
        assertEquals("Clear explanation of default routes", rowText(page.getView(), 0));
        likeAndUnlike(page.getView(), 0, find("Clear explanation of default routes").id);
    }

    @Test
    public void replyToHeadAndToListedReply() throws Exception {
        // The first user posts a head comment and one reply under it through HTTP. A second user
        // then views them, so the reply prefix names the first user.
        String author = login("15955505004").getName();
        VideoBean v = upload("replies");
        int head = post(4, v.getId(), "Which layer is this?", 0, 0);
        int listed = post(4, v.getId(), "The network layer", head, 0);
        login("15955505005");
        VideoDetailActivity detail = video(v);
        // The reply button on the head's row opens its reply list, which shows the head's text and
        // one reply row.
        tap(row(root(detail), 0), R.id.tvReply);
        ReplyListActivity a = next(ReplyListActivity.class);
        settle();
        assertEquals("Which layer is this?", text(a, R.id.tvParentComment));
        assertEquals(1, rows(root(a)));

        // Tapping the head's reply target aims the next send at the head: it is stored with
        // parentId head, replayId 0 and the video's content type.
        click(a, R.id.tvParentReply);
        send(a, R.id.ivSend, "Layer three");
        waitUntil(() -> rows(root(a)) == 2);
        assertEquals("Layer three", rowText(root(a), 0));
        Store.Comment toHead = find("Layer three");
        assertEquals(head, toHead.parentId);
        assertEquals(0, toHead.replayId);
        assertEquals(4, toHead.contentType);
        click(a, R.id.llParentPraiseNum);
        // The like on the head is checked on the server first, then, after settle, on its count
        // label.
        waitUntil(() -> find(head).likes.size() == 1);
        settle();
        assertEquals("1", text(a, R.id.tvParentPraiseNum));

        // Row 1 now holds the listed reply. Replying to it prefills the box with the reply word,
        // the author's name and a full-width colon.
        tap(row(root(a), 1), R.id.tvReply);
        String prefix = a.getString(R.string.app_reply) + author + "：";
        assertEquals(prefix, text(a, R.id.etComment));
        // The server keeps only the text after the prefix, with parentId head and replayId set to
        // the listed reply's id. Its row shows the text, the reply word, the author and an ASCII
        // colon, and ends with the replied-to text.
        send(a, R.id.ivSend, prefix + "Thanks, that helps");
        waitUntil(() -> rows(root(a)) == 3);
        ((EditText) a.findViewById(R.id.etComment)).setText("N"); // a new comment goes to the head
        assertEquals("N", text(a, R.id.etComment));
        assertTrue(rowText(root(a), 0).startsWith("Thanks, that helps" + a.getString(R.string.app_reply) + author + ":"));
        assertTrue(rowText(root(a), 0).endsWith("The network layer"));
        Store.Comment toReply = find("Thanks, that helps");
        assertEquals(head, toReply.parentId);
        assertEquals(listed, toReply.replayId);
        // With three rows, row 1 holds "Layer three", so it is toHead's like that is toggled.
        likeAndUnlike(root(a), 1, toHead.id);
        ((SmartRefreshLayout) a.findViewById(R.id.smartRefreshLayout)).autoRefresh();
        settle();
        assertEquals("Layer three", rowText(root(a), 1));
    }

    @Test
    public void emptyInputSendsNothing() throws Exception {
        login("15955505006");
        VideoBean v = upload("empty");
        int head = post(4, v.getId(), "Head", 0, 0);
        post(4, v.getId(), "Listed", head, 0);
        VideoDetailActivity detail = video(v);
        // An empty send leaves the detail screen with one head row and the server with one
        // top-level comment.
        send(detail, R.id.ivSendComment, "");
        assertEquals(1, rows(root(detail)));
        assertEquals(1, count(4, v.getId(), 0));

        CommentListActivity comments = commentList(1, 2);
        long before = count(1, 2, 0);
        int shown = rows(root(comments));
        send(comments, R.id.ivSend, "");
        assertEquals(shown, rows(root(comments)));
        assertEquals(before, count(1, 2, 0));

        tap(row(root(detail), 0), R.id.tvReply);
        ReplyListActivity a = next(ReplyListActivity.class);
        settle();
        send(a, R.id.ivSend, "");
        // Tapping a row's reply fills the box with only the prefix. Sending that posts nothing,
        // leaving one row and one reply under the head.
        tap(row(root(a), 0), R.id.tvReply);
        click(a, R.id.ivSend);
        settle();
        assertEquals(1, rows(root(a)));
        assertEquals(1, count(4, v.getId(), head));

        EditText box = a.findViewById(R.id.etComment);
        // Cutting the last two characters must empty the whole box. The next send then goes to the
        // head with replayId 0.
        box.setText(box.getText().subSequence(0, box.length() - 2));
        assertEquals("", box.getText().toString());
        send(a, R.id.ivSend, "Back to the head");
        waitUntil(() -> rows(root(a)) == 2);
        assertEquals("Back to the head", rowText(root(a), 0));
        assertEquals(0, find("Back to the head").replayId);
        assertEquals(head, find("Back to the head").parentId);
    }

    @Test
    public void commentsArePagedByTen() throws Exception {
        login("15955505007");
        VideoBean v = upload("paging");
        // Eleven top-level comments are posted. The first page shows the ten newest, so "Comment
        // 11" is row 0 and "Comment 1" arrives with page 2 as row 10.
        for (int i = 1; i <= 11; i++) post(4, v.getId(), "Comment " + i, 0, 0);
        VideoDetailActivity a = video(v);
        assertEquals(10, rows(root(a)));
        assertEquals("Comment 11", rowText(root(a), 0));

        pullUp(root(a), 2); // the second pull comes before the first page arrives
        waitUntil(() -> rows(root(a)) == 11);
        assertEquals("Comment 1", rowText(root(a), 10));

        // A third pull finds nothing. Even after 20 more comments are posted, a further pull still
        // leaves 11 rows, so nothing more is loaded once a pull has come back empty.
        pullUp(root(a), 1);
        settle();
        for (int i = 12; i <= 31; i++) post(4, v.getId(), "Comment " + i, 0, 0);
        pullUp(root(a), 1);
        settle();
        assertEquals(11, rows(root(a)));

        // The new head is the newest comment, so after a refresh it is row 0. Its eleven replies
        // page by ten in the same way.
        int head = post(4, v.getId(), "Paged head", 0, 0);
        for (int i = 1; i <= 11; i++) post(4, v.getId(), "Reply " + i, head, 0);
        ((SmartRefreshLayout) a.findViewById(R.id.smartRefreshLayout)).autoRefresh();
        settle();
        tap(row(root(a), 0), R.id.tvReply);
        ReplyListActivity replies = next(ReplyListActivity.class);
        settle();
        assertEquals(10, rows(root(replies)));
        pullUp(root(replies), 2);
        waitUntil(() -> rows(root(replies)) == 11);
        settle();
        // settle followed by an exact count makes sure that the second pull loaded no duplicate
        // page.
        assertEquals(11, rows(root(replies)));

        // Eleven notes on content type 1, id 2 fill both the AI teach page and the comment list
        // for that content.
        for (int i = 1; i <= 11; i++) post(1, 2, "Note " + i, 0, 0);
        ContentItemFragment page = aiTeachPage(2);
        assertEquals(10, rows(page.getView()));
        page.onLoadmore(page.getView().findViewById(R.id.smartRefreshLayout)); // the page scrolled to its end
        // Waits for at least 11 rows, so a duplicate load would show up as more than 11 in the
        // next assertion.
        waitUntil(() -> rows(page.getView()) >= 11);
        settle();
        assertEquals(11, rows(page.getView()));

        CommentListActivity list = commentList(1, 2);
        assertEquals(10, rows(root(list)));
        pullUp(root(list), 2);
        waitUntil(() -> rows(root(list)) == 11);
        settle();
        assertEquals(11, rows(root(list)));
    }

    /** Drags the list up past its end, as a user asks for more, the given number of times in a row. */
    static void pullUp(View root, int times) {
        // Lays the list out first so the refresh layout has rows to drag.
        row(root, 0);
        View layout = root.findViewById(R.id.smartRefreshLayout);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length * times; i++) {
            // Each round is a DOWN at y 300, a MOVE to y 100 and an UP there, all at x 100 and 50
            // ms apart. With times 2, six events go out between t and t + 250 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i % actions.length], 100, i % actions.length == 0 ? 300 : 100, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }
}
