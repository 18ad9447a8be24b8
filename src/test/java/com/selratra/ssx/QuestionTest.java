/*
 * Covers the question-bank features: the stats tab, practice mode with answer checking, picture
 * uploads for written answers, favourites, the wrong-question list and links to course content.
 * Each test logs in a new user with newUser and seeds data through the app's HTTP client where
 * needed. Most tests then open DoQuestionActivity in practice mode through practice(). What the
 * pager's pages show is compared with the per-question counters kept by the stub server. The
 * package-level static helpers row, page, pick, write, text, newUser and waitOpened are also used
 * by PaperTest, so changing them affects both test classes.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.bean.CourseContentBean;
import com.common.lib.bean.QuestionBean;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.CollectQuestionActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.WrongQuestionActivity;
import com.selratra.ssx.fragment.QuestionBankFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

public class QuestionTest extends AppTest {

    /**
     * Static, so the counter outlives each test instance and every newUser call gets a phone
     * number not used earlier in the run.
     */
    private static int phones;

    static String newUser() {
        // Four fixed digits plus the counter padded to seven, so the first call logs in
        // 13640000001.
        String phone = String.format("1364%07d", ++phones);
        login(phone);
        return phone;
    }

    static int[] answers(String phone, int question) {
        // Element 0 is how many times the user answered the question and element 1 is how many of
        // those were wrong. A question never answered reads as {0, 0}.
        return server.userByPhone(phone).answers.getOrDefault(question, new int[2]);
    }

    static void waitOpened() {
        // Peeks at the next started activity without removing it, so the caller can still take it
        // afterwards.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Row i of a RecyclerView, laid out tall enough to hold all rows. */
    static View row(RecyclerView rv, int i) {
        // Lays the list out at 1080 by 4000 pixels first. A RecyclerView only has view holders for
        // positions it has laid out, so without this the lookup below would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Swipes the question pager to page i and returns its page. */
    static Fragment page(DoQuestionActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(i);
        idle();
        // Finds the page by the android:switcher:<pager id>:<position> tag that
        // FragmentPagerAdapter gives its fragments. The result is null if the pager has not
        // created that page.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
    }

    static void pick(Fragment page, int... options) {
        // Taps each option's prefix view in turn, so passing several indexes selects several
        // options of a multiple-choice question.
        for (int o : options) assertTrue(row(page.getView().findViewById(R.id.rvAnswer), o).findViewById(R.id.tvPrefix).performClick());
        idle();
    }

    static void write(Fragment page, String answer) {
        ((EditText) page.getView().findViewById(R.id.etAnswer)).setText(answer);
    }

    /**
     * Extra 0 opens the question screen in practice mode on the given list.
     */
    private DoQuestionActivity practice(ArrayList<QuestionBean> questions) {
        Bundle extras = new Bundle();
        extras.putInt("extra", 0);
        extras.putSerializable("extra_2", questions);
        return start(DoQuestionActivity.class, extras);
    }

    private static ArrayList<QuestionBean> questions(int catalogId) {
        return call(o -> http().getCatalogQuestions(catalogId, o));
    }

    private static String toast() {
        // Returns an empty string when no toast has been shown, so the equals checks never meet
        // null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private static int createdFrom(ImageView view) {
        // 0 stands for no drawable, which is what the practice screen's result icon holds after a
        // right answer.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void questionBankTabShowsStatsAndOpensPracticeAndRandomTest() {
        newUser();
        call(o -> http().addCourse(10, o));
        // Question 11 answered A is wrong and question 12 answered AC is right, giving 2 answered
        // at 50.0%.
        call(o -> http().contentPractice(11, "A", o));
        call(o -> http().contentPractice(12, "AC", o));
        MainActivity main = start(MainActivity.class, (Bundle) null);
        // Child 2 of the bottom bar opens the question-bank tab.
        assertTrue(((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(2).performClick());
        idle();
        QuestionBankFragment qb = (QuestionBankFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuestionBankFragment).findFirst().get();
        // The tab's pages and numbers load after the fragment itself, so the test waits first for
        // a child page and then for its figures.
        waitUntil(() -> !qb.getChildFragmentManager().getFragments().isEmpty());
        View page = qb.getChildFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> !text(page, R.id.tvNum).isEmpty());
        assertEquals("50.0", text(page, R.id.tvCorrectRate));
        assertEquals("2", text(page, R.id.tvNum));
        assertTrue(Integer.parseInt(text(page, R.id.tvRank)) >= 1);
        View group = row(page.findViewById(R.id.rightRecyclerView), 0);
        RecyclerView points = group.findViewById(R.id.subRecyclerView);
        assertEquals("OSI model", text(row(points, 0), R.id.tvName));
        // The first knowledge point has both of its questions done; the second has none of its
        // three.
        assertEquals("2/2", text(row(points, 0), R.id.tvProgress));
        assertEquals("0/3", text(row(points, 1), R.id.tvProgress));

        // Practising a knowledge point opens only its two questions, with the check-answer button
        // shown.
        assertTrue(row(points, 0).findViewById(R.id.tvExercise).performClick());
        waitOpened();
        DoQuestionActivity exercise = next(DoQuestionActivity.class);
        assertEquals("/2", text(exercise, R.id.tvTotal));
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.tvLookAnswer).getVisibility());

        assertTrue(page.findViewById(R.id.tvRandExam).performClick());
        waitOpened();
        DoQuestionActivity random = next(DoQuestionActivity.class);
        // The random test holds five questions.
        assertEquals("/5", text(random, R.id.tvTotal));

        View card = qb.getView().findViewById(R.id.cardView);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Choosing the status item in the more dialog hides the stats card.
        assertTrue(qb.getView().findViewById(R.id.ivMore).performClick());
        idle();
        DialogFragment more = (DialogFragment) qb.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        assertTrue(more.getView().findViewById(R.id.tvVideoStatus).performClick());
        idle();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void practiceMarksAnswersOfEveryTypeAndListsWrongOnes() {
        String phone = newUser();
        // The same five questions are added twice, giving ten pages. The first pass answers each
        // one right and the second answers each one wrong.
        ArrayList<QuestionBean> list = questions(100); // 11 single, 12 multiple, 13 true/false, 14 essay, 15 short
        list.addAll(questions(100));
        DoQuestionActivity a = practice(list);
        int red = ContextCompat.getColor(a, R.color.color_ff_24_3a), green = ContextCompat.getColor(a, R.color.color_00_ff_00);
        String[] rightText = {"Every layer adds its own header", "It does the routing"};
        String[] wrongText = {"No idea", "It sends frames"};
        // Option indexes for the choice questions: right picks option 1 for B, options 0 and 2 for
        // AC, and option 1 for False. Every wrong pick is option 0.
        int[][] right = {{1}, {0, 2}, {1}}, wrong = {{0}, {0}, {0}};
        String[] key = {"B", "AC", "False"};
        for (int pass = 0; pass < 2; pass++) {
            for (int q = 0; q < 5; q++) {
                Fragment page = page(a, pass * 5 + q);
                if (q < 3) pick(page, pass == 0 ? right[q] : wrong[q]);
                else write(page, pass == 0 ? rightText[q - 3] : wrongText[q - 3]);
                click(a, R.id.tvLookAnswer);
                View v = page.getView();
                assertEquals(View.VISIBLE, v.findViewById(R.id.ll).getVisibility());
                // Only choice questions report a wrong count, and it equals the pass number.
                assertEquals("You answered this " + (q < 3 ? "1 times, " + pass + " wrong" : "1 times"), text(v, R.id.tvMyDoInfo));
                if (q < 3) {
                    assertEquals("Correct answer: " + key[q], text(v, R.id.tvCorrectAnswer));
                    // Right answers show in green with no result icon; wrong ones show in red with
                    // the wrong icon.
                    assertEquals(pass == 0 ? green : red, ((TextView) v.findViewById(R.id.tvMyAnswer)).getCurrentTextColor());
                    assertEquals(pass == 0 ? 0 : R.drawable.app_wrong, createdFrom(v.findViewById(R.id.ivResult)));
                }
            }
            // After pass p, the server must hold p + 1 answers for each question, p of them wrong.
            int expected = pass + 1, wrongs = pass;
            for (int id = 11; id <= 15; id++) {
                // Copied into an effectively final local so the lambda can capture it.
                int q = id;
                waitUntil(() -> answers(phone, q)[0] == expected);
                assertEquals("question " + id, wrongs, answers(phone, q)[1]);
            }
        }

        WrongQuestionActivity wrongList = start(WrongQuestionActivity.class, (Bundle) null);
        RecyclerView rv = wrongList.findViewById(R.id.recyclerView);
        // All five questions were answered wrong once, so all five appear in the wrong list.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("[Short answer]Describe the job of the internet layer.", text(row(rv, 0), R.id.tvTitle));
        // Each question was answered twice and wrong once, so the last row shows 50%.
        assertEquals("50%", text(row(rv, 4), R.id.tv2));
        assertTrue(row(rv, 0).performClick());
        DoQuestionActivity again = next(DoQuestionActivity.class);
        assertEquals("/5", text(again, R.id.tvTotal));
    }

    @Test
    public void checkingNeedsAnAnswerAndCountsOnce() {
        String phone = newUser();
        DoQuestionActivity a = practice(questions(100)); // 11, 12, 13, 14, 15
        // Checking with nothing chosen only shows a toast and keeps the answer panel hidden.
        click(a, R.id.tvLookAnswer);
        assertEquals("Please choose an answer", toast());
        assertEquals(View.GONE, page(a, 0).getView().findViewById(R.id.ll).getVisibility());
        Fragment essay = page(a, 3);
        click(a, R.id.tvLookAnswer);
        assertEquals("Please enter your answer", toast());
        write(essay, "A header on each layer");
        // Two checks in a row on the same page count as one answer for question 14. Question 11
        // was never answered and stays at 0.
        click(a, R.id.tvLookAnswer);
        click(a, R.id.tvLookAnswer);
        settle();
        assertEquals(1, answers(phone, 14)[0]);
        assertEquals(0, answers(phone, 11)[0]);
        assertEquals("You answered this 1 times", text(essay.getView(), R.id.tvMyDoInfo));
        // Leaving for page 0 and coming back must neither reset nor double the answered count.
        page(a, 0);
        assertEquals("You answered this 1 times", text(page(a, 3).getView(), R.id.tvMyDoInfo)); // its view made again
    }

    @Test
    public void pictureForWrittenAnswerIsUploaded() throws Exception {
        newUser();
        DoQuestionActivity a = practice(questions(1003)); // 13, 14, 15
        // Page 1 of questions 13, 14 and 15 is the essay question 14.
        Fragment essay = page(a, 1);
        assertTrue(essay.getView().findViewById(R.id.llAddPic).performClick());
        idle();
        // Item 1 of the add-picture dialog is the one that starts the ACTION_PICK request checked
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        File file = new File(a.getCacheDir(), "answer.png");
        // The image bytes are written to a cache file, and its file Uri is handed back as the pick
        // result.
        Files.write(file.toPath(), png);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2); // before the upload answers
        // The uploaded file's URL is set on the question bean held in the page's arguments.
        QuestionBean question = (QuestionBean) essay.getArguments().getSerializable("extra");
        waitUntil(() -> !question.getPictures().isEmpty());
        assertTrue(question.getPictures().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        try (InputStream in = new URL(question.getPictures()).openStream()) {
            // The bytes fetched back from the stub server are compared as Base64 strings, because
            // assertEquals on two byte arrays would compare the array references.
            assertEquals(Base64.getEncoder().encodeToString(png), Base64.getEncoder().encodeToString(in.readAllBytes()));
        }
        assertEquals(View.VISIBLE, essay.getView().findViewById(R.id.ivPic).getVisibility());
        // Once a picture is set, the page shows it and hides the add-picture control.
        assertEquals(View.GONE, essay.getView().findViewById(R.id.llAddPic).getVisibility());
    }

    @Test
    public void collectAndUncollectQuestion() {
        String phone = newUser();
        DoQuestionActivity a = practice(questions(1012)); // 16
        ImageView icon = a.findViewById(R.id.ivCollect);
        // Each tap of the favourite icon flips both the stored favourite for question 16 and the
        // icon drawable, with a matching toast.
        assertEquals(R.drawable.app_collect_off, createdFrom(icon));
        click(a, R.id.ivCollect);
        waitUntil(() -> toast().equals("Added to favourites"));
        assertTrue(server.userByPhone(phone).favorites.containsKey(16));
        assertEquals(R.drawable.app_collect_on, createdFrom(icon));
        click(a, R.id.ivCollect);
        waitUntil(() -> toast().equals("Removed from favourites"));
        assertFalse(server.userByPhone(phone).favorites.containsKey(16));
        assertEquals(R.drawable.app_collect_off, createdFrom(icon));
    }

    @Test
    public void collectedQuestionsListCancelsAndOpens() {
        String phone = newUser();
        call(o -> http().collectQuestion(11, o));
        call(o -> http().collectQuestion(16, o));
        CollectQuestionActivity a = start(CollectQuestionActivity.class, (Bundle) null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Row 0 is question 16, since cancelling it leaves only 11 among the favourites.
        assertEquals("[Single choice]Which prefix is the IPv4 default route?", text(row(rv, 0), R.id.tvTitle));
        assertTrue(row(rv, 0).findViewById(R.id.ivCancel).performClick());
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(java.util.Set.of(11), server.userByPhone(phone).favorites.keySet());
        // Opening the remaining row shows that one question, already marked as a favourite.
        assertTrue(row(rv, 0).performClick());
        DoQuestionActivity open = next(DoQuestionActivity.class);
        assertEquals("/1", text(open, R.id.tvTotal));
        assertEquals(R.drawable.app_collect_on, createdFrom(open.findViewById(R.id.ivCollect)));
    }

    @Test
    public void questionOpensItsContent() {
        newUser();
        DoQuestionActivity a = practice(questions(1002)); // 11 -> content 1
        // The content button passes the question's linked course contents in the intent extra and
        // opens the AI teaching screen.
        click(a, R.id.tvLookContent);
        waitOpened();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<CourseContentBean> contents = (ArrayList<CourseContentBean>) intent.getSerializableExtra("extra");
        assertEquals(1, contents.size());
        assertEquals("The seven OSI layers", contents.get(0).getTitle());
        AITeachActivity teach = next(AITeachActivity.class);
        assertEquals("/1", text(teach, R.id.tvTotal));
    }
}
