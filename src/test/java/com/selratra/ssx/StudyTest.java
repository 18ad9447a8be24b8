/*
 * Tests the Study tab of MainActivity and the screens its knowledge points open: AI teach (paging,
 * pause, speed, its videos, questions and upload) and the teacher video list. Each test signs up a
 * fresh user holding course 10 through user(), so done contents and study records never carry over
 * between tests. studyPage selects the tab and a chapter page, and point and aiTeach find a
 * point's row by its shown title and click its entries. loadPage fires the content WebView's
 * page-finished callback, which the reading waits for. Main-looper time is advanced with idleFor,
 * and server-side effects are polled through detail() or the user's done set.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.MyStudyCourseDetailBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.VideoBean;
import com.common.lib.utils.PrefUtil;
import com.common.lib.view.CircularProgressView;
import com.google.gson.JsonObject;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.VideoListActivity;
import com.selratra.ssx.fragment.StudyFragment;
import com.selratra.ssx.fragment.StudyItemFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import stubs.server.Store;

/** The Study tab, AI teach with its videos, questions and upload, and teacher videos. */
@Config(qualifiers = "w360dp-h1200dp")
@SuppressWarnings("unchecked")
public class StudyTest extends AppTest {

    private static int phones = 0;

    /** A fresh user who has course 10. */
    private static Store.User user() {
        // The static counter gives each call its own phone number across the class. The first call
        // yields 13711170100 and the second 13711170101.
        String tel = "1371117" + String.format("%04d", 100 + phones++);
        // login must run first, so that userByPhone finds the record that course 10 is then added
        // to.
        login(tel);
        Store.User u = server.userByPhone(tel);
        synchronized (server) {
            u.courses.add(10);
        }
        return u;
    }

    /** My course, its chapter tabs, and per chapter the progress ring, study time, sessions, sections and points. */
    @Test
    public void studyTabShowsCourseAndProgress() {
        Store.User u = user();
        synchronized (server) {
            u.done.add(1); // one of the three contents of chapter 100
        }
        // The chapter detail's id serves as the study record for startStudy and commitStudyTime.
        // The screen is expected to show 2, h and 1 after these calls.
        int record = detail(100).getId();
        call(o -> http().startStudy(record, o));
        call(o -> http().commitStudyTime(record, 7300, o));
        MainActivity main = start(MainActivity.class, (Bundle) null);
        StudyItemFragment page = studyPage(main, 0);
        // Lets delayed UI updates on the page run before its texts are read.
        idleFor(600);
        assertEquals("Network Engineer", text(main, R.id.tvSelectCourse));
        StudyFragment study = fragment(main, StudyFragment.class);
        assertEquals("Fundamentals\nRouting\n", screenText(study.getView().findViewById(R.id.horRecyclerView)));
        View v = page.getView();
        // One done content out of three gives 100f / 3, shown as the float's string form. The ring
        // takes it as the int 33.
        assertEquals(String.valueOf(100f / 3), text(v, R.id.tvProgressRate));
        assertEquals(33, ((CircularProgressView) v.findViewById(R.id.correct_progress)).getProgress());
        assertEquals("2h1", text(v, R.id.tvTime) + text(v, R.id.tvTimeUnit) + text(v, R.id.tvNum));
        assertEquals("Section1\nModels\n", screenText(v.findViewById(R.id.leftRecyclerView)));
        // Each knowledge point is followed by its two entries, AI teach and Teacher videos.
        assertEquals("Layer models\nOSI model\nAI teach\nTeacher videos\nTCP/IP model\nAI teach\nTeacher videos\n",
                screenText(v.findViewById(R.id.rightRecyclerView)));
        View routing = studyPage(main, 1).getView();
        assertEquals("Section1\nStatic\n", screenText(routing.findViewById(R.id.leftRecyclerView)));
        assertNotNull(find(routing.findViewById(R.id.rightRecyclerView), "Default route"));
    }

    /** AI teach on a point reads its pages one after another, pauses, doubles the speed, and reports start, time and done. */
    @Test
    public void aiTeachReadsContentsAndTracksStudy() throws Exception {
        Store.User u = user();
        MainActivity main = start(MainActivity.class, (Bundle) null);
        AITeachActivity ai = aiTeach(studyPage(main, 0), "OSI model");
        ArrayList<CourseContentBean> list = (ArrayList<CourseContentBean>) ai.getIntent().getSerializableExtra("extra");
        assertEquals(2, list.size());
        // The "extra_2" and "extra_3" values are the ones the point and chapter carry in the
        // server data.
        assertEquals(1002, ai.getIntent().getIntExtra("extra_2", 0));
        assertEquals(100, ai.getIntent().getIntExtra("extra_3", 0));
        assertEquals("The seven OSI layers/2", text(ai, R.id.tvTitle) + text(ai, R.id.tvTotal));
        // Opening AI teach starts a study session, which the chapter detail counts in getTimes.
        waitUntil(() -> detail(100).getTimes() == 1);

        // Until page 1 reports it has finished loading, reading does not start. After that, the
        // pause button shows the pause label.
        loadPage(ai, 1);
        assertEquals(ai.getString(R.string.app_pause), text(ai, R.id.tvPause));
        ProgressBar bar = ai.findViewById(R.id.playProgressBar);
        idleFor(1500);
        click(ai, R.id.ivPause);
        assertEquals(ai.getString(R.string.app_play), text(ai, R.id.tvPause));
        int progress = bar.getProgress();
        // The check that progress is unchanged after 10 seconds of looper time proves the pause
        // stops the progress timer.
        assertTrue(progress > 0);
        idleFor(10_000);
        assertEquals(progress, bar.getProgress());
        click(ai, R.id.ivPause);
        idleFor(800);
        assertTrue(bar.getProgress() > progress);
        assertEquals("1", text(ai, R.id.tvNum));

        click(ai, R.id.tvPlaySpeed); // x2 reads the page again, done in half the time it takes at x1
        assertEquals("x2", text(ai, R.id.tvPlaySpeed));
        // The wait scales with the length of the first content's voice text, plus 200 ms of slack.
        idleFor(list.get(0).getVoice().length() * 30L + 200);
        assertEquals("2", text(ai, R.id.tvNum));
        assertEquals("Encapsulation", text(ai, R.id.tvTitle));
        waitUntil(() -> u.done.contains(1));
        // The pref keyed by user id and "_1002" holds 2, the page the user has reached in this
        // point.
        assertEquals(2, PrefUtil.getInt(ai, u.userid + "_1002", 0));

        long time = detail(100).getDuration();
        // Real time and looper time are both advanced before polling, so the periodic commit has
        // elapsed study time to report.
        Thread.sleep(1100);
        idleFor(30_000);
        waitUntil(() -> detail(100).getDuration() > time);
    }

    /** The content's videos open in the video list. */
    @Test
    public void aiTeachOpensContentVideos() {
        user();
        AITeachActivity ai = aiTeach(studyPage(start(MainActivity.class, (Bundle) null), 0), "OSI model");
        click(ai, R.id.tvVideo);
        waitOpened();
        VideoListActivity videos = next(VideoListActivity.class);
        ArrayList<VideoBean> list = (ArrayList<VideoBean>) videos.getIntent().getSerializableExtra("extra");
        // Every video passed to the list belongs to content 1 on the server.
        assertTrue(list.stream().allMatch(v -> server.videos.get(v.getId()).contentId == 1));
        assertTrue(screenText(videos).contains("OSI in ten minutes"));
    }

    /** The content's questions open for practice. */
    @Test
    public void aiTeachOpensContentQuestions() {
        user();
        AITeachActivity ai = aiTeach(studyPage(start(MainActivity.class, (Bundle) null), 0), "OSI model");
        click(ai, R.id.tvLookQuestion);
        waitOpened();
        DoQuestionActivity questions = next(DoQuestionActivity.class);
        ArrayList<QuestionBean> list = (ArrayList<QuestionBean>) questions.getIntent().getSerializableExtra("extra_2");
        assertEquals(11, list.get(0).getId());
        assertEquals(1, list.size());
        assertEquals(1, questions.getIntent().getIntExtra("extra_3", 0));
        assertTrue(screenText(questions).contains("How many layers does the OSI model have?"));
    }

    /** A picked video file is uploaded for the content on screen and kept for the user. */
    @Test
    public void aiTeachUploadsVideo() throws IOException {
        Store.User u = user();
        AITeachActivity ai = aiTeach(studyPage(start(MainActivity.class, (Bundle) null), 0), "OSI model");
        // The file is written in the activity's cache directory and handed straight to
        // onGetVideoWithUri, which bypasses the picker.
        File clip = new File(ai.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("a small video".getBytes());
        }
        ai.onGetVideoWithUri(Uri.fromFile(clip));
        waitUntil(() -> ai.getString(R.string.app_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // The upload is stored under this user and content 1, the content on screen.
        assertTrue(server.videos.values().stream().anyMatch(v -> v.owner == u.id && v.contentId == 1));
    }

    /** The teacher entry of a point opens the catalogue's famous videos; the list commits study time, leaving it marks the point done. */
    @Test
    public void teacherVideosOpenAndCommitStudyTime() throws Exception {
        Store.User u = user();
        StudyItemFragment page = studyPage(start(MainActivity.class, (Bundle) null), 0);
        assertTrue(point(page, "OSI model").findViewById(R.id.tvTeacher).performClick());
        waitOpened();
        VideoListActivity videos = next(VideoListActivity.class);
        String shown = screenText(videos);
        // The message shows the screen text if the check fails. TCP/IP layers is expected to be
        // absent, since it belongs to the other point.
        assertTrue(shown, shown.contains("OSI in ten minutes") && shown.contains("Encapsulation by example")
                && !shown.contains("TCP/IP layers"));
        long time = detail(100).getDuration();
        // Over 15 seconds of real time pass before the looper runs, so at least one commit has
        // elapsed time behind it.
        Thread.sleep(15_100);
        idleFor(30_000);
        waitUntil(() -> detail(100).getDuration() > time);
        // Leaving the list is what marks both contents of the point done.
        closeScreens();
        waitUntil(() -> u.done.contains(1) && u.done.contains(2)); // the two contents of "OSI model"
    }

    /** AI-teach rules: no contents -> nothing opens; no videos -> toast; the last page read -> toast, no paging. */
    @Test
    public void aiTeachRules() {
        Store.User u = user();
        StudyItemFragment page = studyPage(start(MainActivity.class, (Bundle) null), 1);
        // Content 4 and video 4 are shared server data. The finally block restores them so later
        // tests see the original catalogue.
        JsonObject content = server.contents.get(4);
        Store.Video video = server.videos.get(4);
        try {
            synchronized (server) {
                content.addProperty("catalogId", 0);
                video.contentId = 0;
            }
            // The clickable view is the container of tvAITeach, not the text itself.
            assertTrue(((View) point(page, "Default route").findViewById(R.id.tvAITeach).getParent()).performClick());
            settle();
            // With the content moved off the catalogue, the click starts no activity.
            assertNull(nextIntent());
            assertTrue(point(page, "Default route").findViewById(R.id.tvTeacher).performClick());
            waitUntil(() -> page.getString(R.string.app_content_no_videos).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(nextIntent());
            // Clears the earlier toast so the next wait cannot be satisfied by it.
            ShadowToast.reset();
            synchronized (server) {
                // The content returns to the catalogue, but video 4 stays detached, so AI teach
                // opens while the video entry still toasts.
                content.addProperty("catalogId", 1012);
            }
            AITeachActivity ai = aiTeach(page, "Default route");
            click(ai, R.id.tvVideo);
            waitUntil(() -> ai.getString(R.string.app_content_no_videos).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(nextIntent());
            loadPage(ai, 4);
            // With a single page, reading ends and shows the completed toast. The screen stays on
            // page 1 with the play label.
            idleFor(10_000);
            assertEquals(ai.getString(R.string.app_current_content_completed), ShadowToast.getTextOfLatestToast());
            assertEquals("1" + ai.getString(R.string.app_play), text(ai, R.id.tvNum) + text(ai, R.id.tvPause));
            waitUntil(() -> u.done.contains(4));
        } finally {
            synchronized (server) {
                content.addProperty("catalogId", 1012);
                video.contentId = 4;
            }
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static MyStudyCourseDetailBean detail(int chapter) {
        // Reads the server's record of a chapter. Its getId is the study record, getTimes counts
        // started sessions, and getDuration holds the committed time.
        return call(o -> http().getCourseDetail(chapter, o));
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs every task due within it, so timers
        // fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first shown TextView with this text. */
    private static TextView find(View view, String text) {
        // Searches depth-first in child order. isShown skips hidden views, so only text visible on
        // screen matches, and null comes back when nothing matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the Study tab at a chapter page and waits for the page's detail. */
    private StudyItemFragment studyPage(MainActivity main, int page) {
        // Child 1 of the bottom bar is the Study tab.
        assertTrue(((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(1).performClick());
        idle();
        StudyFragment study = fragment(main, StudyFragment.class);
        ViewPager pager = study.getView().findViewById(R.id.viewPager);
        // Waits until the pager has a page at this index, because its adapter arrives only with
        // the course data.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > page);
        pager.setCurrentItem(page);
        // FragmentPagerAdapter tags each page fragment as android:switcher, the pager id, then the
        // position, which is how the page is found.
        String tag = "android:switcher:" + R.id.viewPager + ":" + page;
        waitUntil(() -> {
            Fragment f = study.getChildFragmentManager().findFragmentByTag(tag);
            // A non-empty progress rate shows the page's chapter detail has arrived and been
            // bound.
            return f != null && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.tvProgressRate)).getText().length() > 0;
        });
        return (StudyItemFragment) study.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Fragment> T fragment(MainActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The row of a knowledge point on a Study page. */
    private static View point(StudyItemFragment page, String name) {
        TextView title = find(page.getView(), name);
        assertNotNull(name, title);
        // The title's parent is the point's row, which holds the tvAITeach and tvTeacher entries.
        return (View) title.getParent();
    }

    private AITeachActivity aiTeach(StudyItemFragment page, String point) {
        assertTrue(((View) point(page, point).findViewById(R.id.tvAITeach).getParent()).performClick());
        waitOpened();
        return next(AITeachActivity.class);
    }

    private static void waitOpened() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Plays the web engine: the content page's WebView finishes loading. */
    private static void loadPage(AITeachActivity ai, int contentId) {
        for (Fragment f : ai.getSupportFragmentManager().getFragments()) {
            WebView web = f.getView() == null ? null : f.getView().findViewById(R.id.webView);
            // Picks the content fragment whose WebView last loaded the page for this content id.
            // Robolectric's WebView loads nothing, so onPageFinished is called directly.
            if (web != null && shadowOf(web).getLastLoadedUrl().endsWith("/pages/" + contentId + ".html")) {
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                // Runs what the page-finished callback posts before the caller checks the screen.
                idle();
                return;
            }
        }
        throw new AssertionError("no page for content " + contentId);
    }
}
