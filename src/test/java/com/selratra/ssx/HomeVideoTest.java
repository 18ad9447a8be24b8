/*
 * Opens the main screen as a returning user, with privacy consent already stored, and works on the
 * Home tab's per-college video lists. It compares the rows with the server stub's video records.
 * homeList sets the home field that list reads, so homeList runs first in each test. row() forces
 * a tall layout so every row of a page has a bound view holder. videosOf and serverCount read
 * server data under its lock while requests may be changing it.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.UserBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.common.lib.utils.PrefUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.VideoDetailActivity;
import com.selratra.ssx.fragment.HomeFragment;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import stubs.server.Store;

/** The Home tab's college video lists and what a user does on a video row. */
public class HomeVideoTest extends AppTest {

    private HomeFragment home;

    /** The main screen of a returning user, once the first college's first page shows. */
    private RecyclerView homeList(int page) {
        // Stored consent keeps the privacy dialog from opening over the main screen.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_show_privacy_dialog", true);
        MainActivity main = start(MainActivity.class, (Bundle) null);
        // The Home fragment is the first one the main screen adds.
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        return list(page);
    }

    private RecyclerView list(int page) {
        String tag = "android:switcher:" + R.id.viewPager + ":" + page;
        waitUntil(() -> {
            Fragment f = home.getChildFragmentManager().findFragmentByTag(tag);
            // Waits for the page fragment, its view and at least one adapter item, which shows
            // that the first page of videos has loaded.
            return f != null && f.getView() != null && ((RecyclerView) f.requireView()).getAdapter().getItemCount() > 0;
        });
        return (RecyclerView) home.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The row at position i, with the list laid out tall enough to hold all rows. */
    private static View row(RecyclerView rv, int i) {
        // Measured at 320 by 3000 so that all rows of a page are laid out;
        // findViewHolderForAdapterPosition returns null for rows never bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 3000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static VideoBean item(RecyclerView rv, int i) {
        return (VideoBean) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getItem(i);
    }

    private static List<Store.Video> videosOf(int collegeId) {
        synchronized (server) {
            // Sorted by descending id, the order the list is asserted to show.
            return server.videos.values().stream().filter(v -> v.collegeId == collegeId)
                    .sorted((x, y) -> y.id - x.id).collect(Collectors.toList());
        }
    }

    private static int serverCount(IntSupplier count) {
        synchronized (server) {
            // Reads the counter under the server's lock so it is not read while a request is
            // changing it.
            return count.getAsInt();
        }
    }

    private static String rowText(RecyclerView rv, int i, int id) {
        return ((TextView) row(rv, i).findViewById(id)).getText().toString();
    }

    @Test
    public void videosByCollegeAndLoadMore() {
        RecyclerView rv = homeList(0);
        List<Store.Video> engineering = videosOf(1);
        // The first page holds three videos.
        assertEquals(3, rv.getAdapter().getItemCount());
        String first = screenText(row(rv, 0));
        Store.Video v = engineering.get(0);
        assertTrue(first, first.startsWith(v.name + "\n"));
        assertTrue(first, first.contains("Engineering\nNetwork Engineer\n"));
        assertTrue(first, first.contains(v.numberOfstudents + " studying\n" + v.thumbup + "\n"));
        assertEquals(engineering.get(2).name, item(rv, 2).getName());

        // The forced 3000-pixel layout from row() is replaced by a real one, so the list is
        // shorter than its content and can scroll.
        rv.requestLayout();
        waitUntil(() -> !rv.isLayoutRequested());
        assertTrue(rv.getHeight() < 3000);
        // Scrolling past the end triggers load-more.
        rv.scrollBy(0, 3000);
        // The second load tops the list up to six, or fewer if the college has fewer videos: with
        // five, the count becomes 5.
        waitUntil(() -> rv.getAdapter().getItemCount() == Math.min(6, engineering.size()));
        assertEquals(engineering.get(3).name, item(rv, 3).getName());

        RecyclerView tabs = home.requireView().findViewById(R.id.horRecyclerView);
        assertEquals("Engineering\nFinance\nMedicine\n", screenText(tabs));
        assertTrue(tabs.findViewHolderForAdapterPosition(1).itemView.performClick());
        // Tab 1 selects the second college, whose videos show on pager page 1.
        assertEquals(videosOf(2).get(0).name, item(list(1), 0).getName());
    }

    @Test
    public void playCountsOnServerAndSpeedCycles() {
        RecyclerView rv = homeList(0);
        Store.Video v = server.videos.get(item(rv, 0).getId());
        int before = serverCount(() -> v.numberOfstudents);
        View row = row(rv, 0);
        // The player controller is the first child of the row's videoView.
        TxVideoPlayerController controller = (TxVideoPlayerController) ((ViewGroup) row.findViewById(R.id.videoView)).getChildAt(0);
        assertTrue(controller.getPlayImageView().performClick());
        // Starting playback adds one student to that video on the server.
        waitUntil(() -> serverCount(() -> v.numberOfstudents) == before + 1);
        TextView speed = row.findViewById(R.id.clarity);
        assertTrue(speed.isShown());
        StringBuilder labels = new StringBuilder(speed.getText());
        // Five taps step through the speeds and wrap to 1.0X after 2.0X.
        for (int i = 0; i < 5; i++) {
            assertTrue(speed.performClick());
            labels.append(' ').append(speed.getText());
        }
        assertEquals("1.0X 1.25X 1.5X 1.75X 2.0X 1.0X", labels.toString());
    }

    @Test
    public void likeAndUnlikeVideo() {
        UserBean me = login("13700000101");
        RecyclerView rv = homeList(0);
        Store.Video v = server.videos.get(item(rv, 0).getId());
        int before = serverCount(() -> v.thumbup);
        assertEquals(String.valueOf(before), rowText(rv, 0, R.id.tvPraiseNum));

        // A like raises the screen count and the server's thumbup, and records the user id in
        // likes.
        assertTrue(row(rv, 0).findViewById(R.id.llPraise).performClick());
        waitUntil(() -> rowText(rv, 0, R.id.tvPraiseNum).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, serverCount(() -> v.thumbup));
        assertEquals(1, serverCount(() -> v.likes.contains(me.getId()) ? 1 : 0));
        ImageView icon = row(rv, 0).findViewById(R.id.ivPraise);
        // The icon switches to the blue drawable while the video is liked.
        assertEquals(R.drawable.app_praise_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second tap undoes the like on the screen and the server.
        assertTrue(row(rv, 0).findViewById(R.id.llPraise).performClick());
        waitUntil(() -> rowText(rv, 0, R.id.tvPraiseNum).equals(String.valueOf(before)));
        assertEquals(before, serverCount(() -> v.thumbup));
        assertEquals(0, serverCount(() -> v.likes.contains(me.getId()) ? 1 : 0));
    }

    @Test
    public void shareCountsOnServerAndScreen() {
        login("13700000102");
        RecyclerView rv = homeList(0);
        Store.Video v = server.videos.get(item(rv, 0).getId());
        int before = serverCount(() -> v.sharecount);
        assertTrue(row(rv, 0).findViewById(R.id.llTransfer).performClick());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Shared: "));
        waitUntil(() -> rowText(rv, 0, R.id.tvTransferNum).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, serverCount(() -> v.sharecount));
    }

    @Test
    public void videoDetailWithComments() {
        login("13700000103");
        RecyclerView rv = homeList(0);
        VideoBean video = item(rv, 0);
        // nanoTime makes the comment unique, so the later text match can only hit this comment.
        String comment = "Clear explanation " + System.nanoTime();
        AtomicBoolean posted = new AtomicBoolean();
        // The comment is posted through the API before the detail screen opens, so the screen must
        // load it from the server.
        HttpMethods.Companion.getInstance().comment(4, video.getId(), comment, 0, 0,
                new HttpObserver<BasicResponse<Integer>, Integer>(false, null, new Listener<Integer>() {
                    @Override
                    public void onSuccess(Integer id) {
                        posted.set(true);
                    }
                }, null));
        waitUntil(posted::get);
        // The ivMore button opens the detail screen with the row's VideoBean in "extra".
        assertTrue(row(rv, 0).findViewById(R.id.ivMore).performClick());
        VideoDetailActivity detail = next(VideoDetailActivity.class);
        assertEquals(video.getId(), ((VideoBean) detail.getIntent().getSerializableExtra("extra")).getId());
        waitUntil(() -> screenText(detail).contains(comment));
        assertTrue(screenText(detail).startsWith("Video detail\n" + video.getName() + "\n"));
        assertTrue(detail.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void gatedRowTapWithoutUserOpensLogin() {
        // No login in this test, so the like tap opens LoginActivity instead of sending a request.
        RecyclerView rv = homeList(0);
        Store.Video v = server.videos.get(item(rv, 0).getId());
        int before = serverCount(() -> v.thumbup);
        assertTrue(row(rv, 0).findViewById(R.id.llPraise).performClick());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        // settle gives any stray request time to run before the unchanged counts are checked.
        settle();
        assertEquals(before, serverCount(() -> v.thumbup));
        assertEquals(String.valueOf(before), rowText(rv, 0, R.id.tvPraiseNum));
    }
}
