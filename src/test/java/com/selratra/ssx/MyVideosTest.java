/*
 * Drives the my-videos screen end to end against the stub server. A logged-in user uploads two
 * clips and reaches the list through the main screen's bottom bar and the my-publish entry. The
 * test then likes, shares, opens and deletes rows. Each UI step is checked both on screen and in
 * the server's store through video(). Deletes go through delete(), which answers the confirmation
 * dialog with a chosen button.
 */
package com.selratra.ssx;

import static com.selratra.ssx.CommentTest.row;
import static com.selratra.ssx.CommentTest.rows;
import static com.selratra.ssx.CommentTest.tap;
import static com.selratra.ssx.CommentTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.bean.VideoBean;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.MyPublishActivity;
import com.selratra.ssx.activity.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Store;

public class MyVideosTest extends AppTest {

    /**
     * Reads the text of one counter view inside row i, so the waits can compare it with the
     * expected count as a string.
     */
    private static String num(View root, int i, int id) {
        return ((TextView) row(root, i).findViewById(id)).getText().toString();
    }

    /**
     * Looks a video up in the stub server's store by id while holding the server object's monitor.
     * After a confirmed delete it returns null, which the last checks rely on.
     */
    private static Store.Video video(int id) {
        synchronized (server) {
            return server.videos.get(id);
        }
    }

    /**
     * Taps the row's delete icon and checks that the latest dialog asks the delete question. It
     * then presses the given button; performClick returns true only when that button has a click
     * listener.
     */
    private static void delete(View root, int i, int button) {
        tap(row(root, i), R.id.ivDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getContext().getString(R.string.app_are_you_sure_delete), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(button).performClick());
        settle();
    }

    @Test
    public void listLikeShareOpenAndDeleteMyVideos() throws Exception {
        login("15955505101");
        VideoBean first = upload("first clip");
        VideoBean second = upload("second clip");
        // Opens the main screen; the next line then taps child 4 of the bottom bar, the tab that
        // holds the my-publish entry.
        MainActivity main = start(MainActivity.class, (Bundle) null);
        ((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(4).performClick();
        idle();
        click(main, R.id.tvMyPublish);
        MyPublishActivity a = next(MyPublishActivity.class);
        settle();
        View root = a.getWindow().getDecorView();
        // Row 0 is the second upload and row 1 the first, as the later praise and detail checks
        // show.
        assertEquals(2, rows(root));
        assertTrue(screenText(root).contains("second clip"));

        // Liking toggles: the first tap takes the count from 0 to 1 and the second takes it back
        // to 0, both on screen and in the store's thumbup field.
        tap(row(root, 0), R.id.llPraise);
        waitUntil(() -> num(root, 0, R.id.tvPraiseNum).equals("1"));
        assertEquals(1, video(second.getId()).thumbup);
        tap(row(root, 0), R.id.llPraise);
        waitUntil(() -> num(root, 0, R.id.tvPraiseNum).equals("0"));
        assertEquals(0, video(second.getId()).thumbup);

        // Sharing only counts up, so one tap leaves sharecount at 1.
        tap(row(root, 0), R.id.llTransfer);
        waitUntil(() -> num(root, 0, R.id.tvTransferNum).equals("1"));
        assertEquals(1, video(second.getId()).sharecount);

        // The more icon on row 1 opens the detail screen, passing the first upload as the
        // serializable extra.
        tap(row(root, 1), R.id.ivMore);
        Intent detail = nextIntent();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), ((VideoBean) detail.getSerializableExtra("extra")).getId());

        // Cancelling the dialog must leave both rows and the stored video untouched.
        delete(root, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(root));
        assertNotNull(video(second.getId()));
        delete(root, 0, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> rows(root) == 1);
        assertNull(video(second.getId()));
        // With one row left the empty view stays hidden; it shows only once the last video is
        // deleted.
        assertFalse(a.findViewById(R.id.emptyView).isShown());
        delete(root, 0, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> rows(root) == 0);
        assertNull(video(first.getId()));
        assertTrue(a.findViewById(R.id.emptyView).isShown());
    }
}
