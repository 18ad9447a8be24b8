/*
 * Drives the course flows against the server stub and checks three things after each step: the
 * screen text, the stored user and node data, and the course ids DataManager keeps. Each test logs
 * in a new phone number from tel(), so users stay apart within one run. The tab helper clicks a
 * bottom-bar entry and looks up the fragment it shows. course, page, sections, selectedTab and
 * picker then read that fragment's views. Server data is changed under synchronized(server) before
 * the screen that reads it is started.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.bean.CourseBean;
import com.common.lib.manager.DataManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selratra.ssx.activity.CourseListActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.fragment.QuestionBankFragment;
import com.selratra.ssx.fragment.StudyFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import stubs.server.Store;

/** The course catalogue and my courses: add, switch and remove, followed by both tabs and their pages. */
@Config(qualifiers = "w360dp-h1200dp")
public class CourseTest extends AppTest {

    /**
     * Shared by every test of the class within one run; each tel() call uses up one value, so no
     * two logins get the same number.
     */
    private static int phones = 0;

    private static String tel() {
        // The suffix starts at 100 and is zero-padded to four digits: the first call gives
        // "13711180100", the second "13711180101".
        return "1371118" + String.format("%04d", 100 + phones++);
    }

    private static DataManager data() {
        // The current Study and Questions course ids asserted below are read through this
        // singleton.
        return DataManager.Companion.getInstance();
    }

    /** The empty Study tab sends the user to the catalogue; "study" on a chapter's section adds the course, both tabs open it there. */
    @Test
    public void addCourseFromCatalogue() {
        String tel = tel();
        login(tel);
        MainActivity main = start(MainActivity.class, (Bundle) null);
        StudyFragment study = tab(main, 1, StudyFragment.class);
        QuestionBankFragment bank = tab(main, 2, QuestionBankFragment.class);
        // The Study tab with no course starts the catalogue by itself, so the test waits for any
        // queued activity start instead of clicking.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        settle();
        CourseListActivity list = next(CourseListActivity.class);
        RecyclerView left = list.findViewById(R.id.leftRecyclerView);
        RecyclerView right = list.findViewById(R.id.rightRecyclerView);
        // Colleges and the course tree arrive asynchronously; the last section text shows that the
        // right pane is filled.
        waitUntil(() -> screenText(right).contains("Section1 Static"));
        assertEquals("Engineering\nFinance\nMedicine\n", screenText(left));
        // The student count is read live from node 10 before the add, so the later check is
        // against this value plus one, not a constant.
        int students = server.nodes.get(10).get("numberOfstudents").getAsInt();
        // The right pane shows the certificate, its studying count, then each chapter with its
        // sections and a Study button.
        assertEquals("Network Engineer\n" + list.getString(R.string.app_xxx_studying, String.valueOf(students))
                + "\nFundamentals\nSection1 Models\nStudy\nRouting\nSection1 Static\nStudy\n", screenText(right));
        // Picking the second college empties the right pane, which shows the tree is per college;
        // position 0 then restores Engineering for the section lookup.
        left.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("", screenText(right));
        left.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // find returns the title TextView; its parent is the section row that holds the tvStudy
        // button.
        View section = (View) find(right, "Section1 Static").getParent();
        assertTrue(section.findViewById(R.id.tvStudy).performClick());
        // The catalogue finishes itself once the add succeeds, so waiting on isFinishing covers
        // the server round trip.
        waitUntil(list::isFinishing);
        assertEquals(list.getString(R.string.app_add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.userByPhone(tel).courses.contains(10));
        assertEquals(students + 1, server.nodes.get(10).get("numberOfstudents").getAsInt());
        // A course added from the catalogue becomes current for both tabs, not just Study.
        assertEquals(10, data().getCurrentStudyCourseId());
        assertEquals(10, data().getCurrentQuestionBankCourseId());
        // Both pagers land on page 1 because the tapped section sits in the second chapter:
        // Fundamentals is 0 and Routing is 1.
        waitUntil(() -> page(study) == 1 && page(bank) == 1);
        assertEquals("Network Engineer", course(study));
        assertEquals("Network Engineer", course(bank));
    }

    /**
     * Switching, removing and the remove rule: the Study picker lists my other course; picking it switches only
     * the Study tab; deleting the other course removes it on the server, and the Questions tab, which
     * still showed it, moves to the course that is left. A reload that names a chapter the course
     * lacks falls back to the first tab, and a course with no chapters shows no pages.
     */
    @Test
    public void switchAndRemoveCourse() {
        String tel = tel();
        login(tel);
        Store.User u = server.userByPhone(tel);
        // Changes are made under the server's lock, as videosOf and serverCount in the video tests
        // also do when they read.
        synchronized (server) { // a second certificate holding the chapter "Routing"
            JsonObject cert = new JsonObject();
            cert.addProperty("id", 20);
            cert.addProperty("name", "Network Engineer II");
            JsonArray sub = new JsonArray();
            // Node 101 is reused as the only child, so course 20 has exactly one chapter.
            sub.add(server.nodes.get(101));
            cert.add("sub", sub);
            // putIfAbsent leaves an existing node 20 as it is.
            server.nodes.putIfAbsent(20, cert);
            u.courses.add(10);
            u.courses.add(20);
        }
        MainActivity main = start(MainActivity.class, (Bundle) null);
        StudyFragment study = tab(main, 1, StudyFragment.class);
        QuestionBankFragment bank = tab(main, 2, QuestionBankFragment.class);
        // Both tabs open course 10 at first.
        waitUntil(() -> course(study).equals("Network Engineer") && course(bank).equals("Network Engineer"));
        // Study is selected again because Questions was clicked last, and the picker must be
        // opened on the shown fragment.
        tab(main, 1, StudyFragment.class);

        RecyclerView rows = picker(study);
        // The picker lists only the courses other than the current one; with 10 current, that is
        // one row, for course 20.
        assertEquals("Network Engineer II\nStudied 0%\nDelete\n", screenText(rows));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Network Engineer II", course(study));
        assertEquals("Routing\n", screenText(study.getView().findViewById(R.id.horRecyclerView)));
        settle();
        assertEquals("Section1\nStatic\n", sections(study));
        assertEquals(20, data().getCurrentStudyCourseId());
        // Switching in the Study picker leaves the Questions tab on course 10.
        assertEquals("Network Engineer", course(bank));

        rows = picker(study);
        assertEquals("Network Engineer\nStudied 0%\nDelete\n", screenText(rows));
        // The click goes to the row's ivDelete, not the row itself, so the course is removed
        // rather than chosen.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        // Questions still showed the deleted course 10, so it moves to the remaining course 20.
        waitUntil(() -> course(bank).equals("Network Engineer II"));
        assertFalse(u.courses.contains(10));
        assertEquals(20, data().getCurrentQuestionBankCourseId());
        assertEquals("Network Engineer II", course(study));
        // With one course left, tapping the name opens no dialog, as the null lookup below checks.
        assertTrue(study.getView().findViewById(R.id.tvSelectCourse).performClick());
        idle();
        assertNull(study.getChildFragmentManager().findFragmentByTag("MyDialogFragment"));
        tab(main, 2, QuestionBankFragment.class);
        settle();
        assertEquals("Section1\nStatic\n", sections(bank));

        // Course 30 has an empty sub array, for the no-chapters case at the end.
        synchronized (server) { // a third certificate with no chapters yet
            JsonObject cert = new JsonObject();
            cert.addProperty("id", 30);
            cert.addProperty("name", "Network Engineer III");
            cert.add("sub", new JsonArray());
            server.nodes.putIfAbsent(30, cert);
            u.courses.add(30);
        }
        // Chapter 100 belongs to course 10, not to course 20, which both tabs now show.
        HashMap<String, Object> refresh = new HashMap<>(); // names a chapter of the removed course
        refresh.put("refresh_course", 0);
        refresh.put("current_content", new Gson().fromJson("{\"id\": 100, \"name\": \"Fundamentals\"}", CourseBean.class));
        EventBus.getDefault().post(refresh);
        settle();
        for (Class<? extends Fragment> type : List.of(StudyFragment.class, QuestionBankFragment.class)) {
            // Bottom-bar index 1 is Study and 2 is Questions.
            Fragment shown = tab(main, type == StudyFragment.class ? 1 : 2, type); // both fall back to their first chapter
            settle();
            assertEquals(0, selectedTab(shown));
        }
        assertEquals("Section1\nStatic\n", sections(bank));
        // With 20 current and 30 added, the picker's only row is course 30.
        picker(bank).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Network Engineer III", course(bank));
        // A course with no chapters leaves the pager with no text at all.
        assertEquals("", screenText(bank.getView().findViewById(R.id.viewPager)));
    }

    /**
     * performClick returns false when the view has no click listener, so the assert fails on a
     * dead tab. The first fragment of the requested class in the activity's manager is returned,
     * or an AssertionError is thrown.
     */
    private static <T extends Fragment> T tab(MainActivity main, int index, Class<T> cls) {
        assertTrue(((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(index).performClick());
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String course(Fragment tab) {
        // Reads the header label, which holds the current course name.
        return ((TextView) tab.getView().findViewById(R.id.tvSelectCourse)).getText().toString();
    }

    private static int page(Fragment tab) {
        return ((ViewPager) tab.getView().findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** The sections listed on the tab's first chapter page. */
    private static String sections(Fragment tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the first chapter.
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        return screenText(page.getView().findViewById(R.id.leftRecyclerView));
    }

    /** The position of the highlighted tab in the tab row, or -1. */
    private static int selectedTab(Fragment tab) {
        RecyclerView tabs = tab.getView().findViewById(R.id.horRecyclerView);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The highlighted tab is the one whose R.id.line underline is VISIBLE. Only attached
            // children are scanned.
            if (tabs.getChildAt(i).findViewById(R.id.line).getVisibility() == View.VISIBLE) return tabs.getChildAdapterPosition(tabs.getChildAt(i));
        }
        return -1;
    }

    /** Taps the course name and returns the rows of the select-course dialog. */
    private static RecyclerView picker(Fragment tab) {
        assertTrue(tab.getView().findViewById(R.id.tvSelectCourse).performClick());
        idle();
        // The cast or the getDialog call fails the test if the dialog was never added.
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView().findViewById(R.id.recyclerView);
    }

    private static TextView find(View view, String text) {
        // Depth-first, in child order, exact text match; returns null if nothing matches, so a
        // caller that uses the result directly fails on a missing text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
