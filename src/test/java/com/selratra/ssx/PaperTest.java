/*
 * Exercises the timed paper flow: the paper list, starting an exam, the answer card, the
 * countdown, the score report, answering again and the ranking podium. Tests either open the exam
 * with the same extras the paper list uses, through exam(), or post finished attempts straight
 * through the app's HTTP client with submit(). The screens are then checked against attempts read
 * back from the stub server's store. Each test first logs in a fresh user through
 * QuestionTest.newUser, so attempts(phone) sees only that test's attempts. The row, page, pick,
 * write and text helpers come from QuestionTest.
 */
package com.selratra.ssx;

import static com.selratra.ssx.QuestionTest.newUser;
import static com.selratra.ssx.QuestionTest.page;
import static com.selratra.ssx.QuestionTest.pick;
import static com.selratra.ssx.QuestionTest.row;
import static com.selratra.ssx.QuestionTest.waitOpened;
import static com.selratra.ssx.QuestionTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.lib.bean.PaperBean;
import com.common.lib.bean.PaperSubmitBean;
import com.common.lib.bean.QuestionBean;
import com.common.lib.bean.StartAnswerBean;
import com.selratra.ssx.activity.AnswerCardActivity;
import com.selratra.ssx.activity.DoQuestionActivity;
import com.selratra.ssx.activity.DoQuestionReportActivity;
import com.selratra.ssx.activity.PaperRankActivity;
import com.selratra.ssx.activity.RealQuestionExerciseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.Store;

public class PaperTest extends AppTest {

    /**
     * Fetches the papers of category 100 through the app's client and takes the first, which the
     * tests treat as paper 50.
     */
    private static PaperBean paper() {
        ArrayList<PaperBean> papers = call(o -> http().getListPapers(100, o));
        return papers.get(0);
    }

    /** Paper 50 started as the paper list starts it, in exam mode. */
    private DoQuestionActivity exam() {
        PaperBean paper = paper();
        ArrayList<QuestionBean> questions = call(o -> http().getPaperQuestions(paper.getId(), o));
        StartAnswerBean start = call(o -> http().startAnswer(100, paper.getId(), o));
        // The fetched questions and the category are set on the paper bean before it goes into the
        // extras. Extra 1 selects exam mode, and extra_3 carries the attempt that was just
        // started.
        paper.setQuestions(questions);
        paper.setCategoryId(100);
        Bundle extras = new Bundle();
        extras.putInt("extra", 1);
        extras.putSerializable("extra_2", paper);
        extras.putSerializable("extra_3", start);
        return start(DoQuestionActivity.class, extras);
    }

    /** Submits paper 50 (questions 11-14) with these choices through the app's calls. */
    private static PaperSubmitBean submit(String... choose) {
        // Every submit starts a new attempt first, so each call adds one attempt for the logged-in
        // user.
        StartAnswerBean start = call(o -> http().startAnswer(100, 50, o));
        // The four choices fill the four %s slots in order, and passing fewer than four makes
        // String.format throw. The cast hands the array over as the varargs rather than as one
        // single argument.
        String data = String.format("[{\"questionId\":11,\"choose\":\"%s\"},{\"questionId\":12,\"choose\":\"%s\"},"
                + "{\"questionId\":13,\"choose\":\"%s\"},{\"questionId\":14,\"choose\":\"%s\"}]", (Object[]) choose);
        return call(o -> http().commitAnswerAll(start.getId(), data, o));
    }

    private static List<Store.Attempt> attempts(String phone) {
        // Keeps only the stored attempts that belong to the user with this phone.
        int id = server.userByPhone(phone).id;
        return server.attempts.values().stream().filter(a -> a.user == id).collect(Collectors.toList());
    }

    /** Seconds left on the exam's clock. */
    private static int left(DoQuestionActivity exam) {
        // Parses the HH:MM:SS clock text; for example, 00:29:59 gives 0*3600 + 29*60 + 59 = 1799.
        String[] t = text(exam, R.id.tvTime).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    private static int background(View view) {
        // Returns the drawable resource the view's background was created from, so shapes can be
        // compared by resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static View cell(RecyclerView groups, int group, int i) {
        // Cell i of one group: the group row is found first, then its own nested RecyclerView is
        // laid out and searched through row().
        return row(row(groups, group).findViewById(R.id.itemRecyclerView), i);
    }

    private static String text(View parent, int id) {
        return QuestionTest.text(parent, id);
    }

    @Test
    public void startAndSubmitExamFromPaperList() {
        String phone = newUser();
        Bundle extras = new Bundle();
        extras.putInt("extra", 100);
        RealQuestionExerciseActivity list = start(RealQuestionExerciseActivity.class, extras);
        RecyclerView papers = list.findViewById(R.id.recyclerView);
        waitUntil(() -> papers.getAdapter().getItemCount() == 1);
        View paper = row(papers, 0);
        assertEquals("Fundamentals mock exam", text(paper, R.id.tvTitle));
        assertEquals("30:00", text(paper, R.id.tvTime));
        assertTrue(paper.findViewById(R.id.ivNext).performClick());
        waitOpened();
        DoQuestionActivity exam = next(DoQuestionActivity.class);
        assertEquals(1, attempts(phone).size());
        // 1799 rather than 1800 leaves room for one clock tick between opening the exam and
        // reading the clock.
        assertTrue(left(exam) >= 1799);
        assertEquals("/4", text(exam, R.id.tvTotal));
        // In exam mode the bottom bar, favourite and more buttons are gone, while the clock,
        // remark and answer-card buttons show.
        for (int id : new int[]{R.id.llBottom, R.id.ivCollect, R.id.ivMore}) assertEquals(View.GONE, exam.findViewById(id).getVisibility());
        for (int id : new int[]{R.id.tvTime, R.id.ivRemark, R.id.ivAnswerCard}) assertEquals(View.VISIBLE, exam.findViewById(id).getVisibility());

        // Question 13 is left unanswered so that submitting raises the not-all-answered prompt.
        pick(page(exam, 0), 1);
        pick(page(exam, 1), 0);
        write(page(exam, 3), "Each layer adds a header");
        click(exam, R.id.ivAnswerCard);
        AnswerCardActivity card = next(AnswerCardActivity.class);
        click(card, R.id.tvSubmit);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some questions are not answered yet. Submit anyway?", shadowOf(tip).getMessage().toString());
        // Cancelling keeps the answer card open and leaves the attempt without a report.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(card.isFinishing());
        assertNull(attempts(phone).get(0).report);
        click(card, R.id.tvSubmit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(card::isFinishing);
        // A confirmed submit closes the card, the exam and the paper list together.
        assertTrue(exam.isFinishing());
        assertTrue(list.isFinishing());
        Store.Attempt attempt = attempts(phone).get(0);
        assertEquals(6.0, attempt.score, 0); // 11 right (2), 12 wrong, 13 unanswered, 14 right (4)
        assertEquals("[true,false,false,true]", attempt.report.getAsJsonArray("questionList").asList().stream()
                .map(q -> q.getAsJsonObject().get("right").toString()).collect(Collectors.joining(",", "[", "]")));
        DoQuestionReportActivity report = next(DoQuestionReportActivity.class);
        assertEquals("6.0", text(report, R.id.tvScore));
        // 2 of the 4 questions right gives 50.0%.
        assertEquals("50.0%", text(report, R.id.tvCorrectRate));
        assertEquals(attempt.report.get("ranking").getAsString(), text(report, R.id.tvRank));
    }

    @Test
    public void answerCardMarksAnsweredAndRemarkedAndReturnsToQuestion() {
        newUser();
        DoQuestionActivity exam = exam();
        pick(page(exam, 0), 1);
        write(page(exam, 3), "Headers");
        // Moves to question 2, so the remark that follows applies to it.
        page(exam, 1);
        click(exam, R.id.ivRemark);
        assertEquals(R.drawable.app_remark_on, shadowOf(((android.widget.ImageView) exam.findViewById(R.id.ivRemark)).getDrawable()).getCreatedFromResId());
        click(exam, R.id.ivAnswerCard);
        AnswerCardActivity card = next(AnswerCardActivity.class);
        RecyclerView groups = card.findViewById(R.id.recyclerView);
        String[] titles = {"Single choice", "Multiple choice", "True or false", "Essay"};
        // Questions 1 and 4 have answers, which the card shows with white index text. Only
        // question 2 carries the remarked tag.
        boolean[] answered = {true, false, false, true};
        int white = ContextCompat.getColor(card, R.color.color_ff_ff_ff);
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(row(groups, i), R.id.tvTitle));
            View cell = cell(groups, i, 0);
            assertEquals(String.valueOf(i + 1), text(cell, R.id.tvIndex));
            assertEquals("question " + (i + 1), answered[i], ((TextView) cell.findViewById(R.id.tvIndex)).getCurrentTextColor() == white);
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.tvRemarked).getVisibility());
        }
        // Tapping the true-or-false cell closes the card and moves the pager to item 2, which
        // shows as question 3.
        assertTrue(cell(groups, 2, 0).performClick());
        idle();
        assertTrue(card.isFinishing());
        assertEquals(2, ((ViewPager) exam.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("3", text(exam, R.id.tvNum));
    }

    @Test
    public void examCountsDownWithoutSubmitting() {
        String phone = newUser();
        DoQuestionActivity exam = exam();
        int start = left(exam);
        // The clock may already have ticked once when it is first read.
        assertTrue(start + "", start == 1800 || start == 1799);
        // Advances the main looper's clock by 61 seconds, so the display must drop by exactly 61.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(start - 61, left(exam));
        // 61 seconds plus 29 minutes goes past the 30-minute limit, so the clock must stop at zero
        // rather than go negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals("00:00:00", text(exam, R.id.tvTime));
        settle();
        // Running out of time neither closes the exam nor writes a report.
        assertFalse(exam.isFinishing());
        assertNull(attempts(phone).get(0).report);
    }

    @Test
    public void reportOfDonePaperAndAnswerAgain() {
        String phone = newUser();
        // Questions 11 and 12 are right and 13 and 14 are wrong. The report shows this as 5.0 and
        // as two shapes of one kind followed by two of another.
        PaperSubmitBean result = submit("B", "AC", "1", "");
        Bundle extras = new Bundle();
        extras.putInt("extra", 100);
        RealQuestionExerciseActivity list = start(RealQuestionExerciseActivity.class, extras);
        RecyclerView papers = list.findViewById(R.id.recyclerView);
        waitUntil(() -> papers.getAdapter().getItemCount() == 1);
        // A paper that already has an attempt shows the correct badge, and tapping it opens the
        // report instead of the exam.
        View badge = row(papers, 0).findViewById(R.id.ivNext);
        assertEquals(R.drawable.app_correct, shadowOf(((android.widget.ImageView) badge).getDrawable()).getCreatedFromResId());
        assertTrue(badge.performClick());
        waitOpened();
        DoQuestionReportActivity report = next(DoQuestionReportActivity.class);
        assertEquals("5.0", text(report, R.id.tvScore));
        // The used time in seconds is shown as HH:MM:SS; for example, 75 seconds reads Time used:
        // 00:01:15.
        long s = result.getUsetime();
        assertEquals(String.format("Time used: %02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60), text(report, R.id.tvTime));
        assertEquals(String.valueOf(result.getHighestScore()), text(report, R.id.tvHighestGrade));
        assertEquals(String.valueOf(result.getRanking()), text(report, R.id.tvRank));
        RecyclerView groups = report.findViewById(R.id.recyclerView);
        int[] shapes = {R.drawable.app_shape_436eff_oval, R.drawable.app_shape_436eff_oval, R.drawable.app_shape_ff5061_oval,
                R.drawable.app_shape_ff5061_oval};
        for (int i = 0; i < 4; i++) assertEquals("question " + (i + 1), shapes[i], background(cell(groups, i, 0).findViewById(R.id.tvIndex)));

        // Answering again closes the report, opens a fresh 30-minute exam and adds a second
        // attempt.
        click(report, R.id.tvRight);
        waitOpened();
        DoQuestionActivity exam = next(DoQuestionActivity.class);
        assertTrue(report.isFinishing());
        assertTrue(left(exam) >= 1799);
        assertEquals("/4", text(exam, R.id.tvTotal));
        assertEquals(2, attempts(phone).size());
    }

    @Test
    public void rankingPodiumShowsThreeScores() {
        String[] names = new String[3];
        PaperSubmitBean last = null;
        // Going by the scores asserted in these tests, questions 11 to 14 are worth 2, 3, 1 and 4
        // points. These three users therefore score 10, 9 and 8, and the podium lists them in the
        // order they submitted.
        String[][] answers = {{"B", "AC", "0", "header"}, {"B", "AC", "", "header"}, {"", "AC", "0", "header"}};
        for (int i = 0; i < 3; i++) {
            names[i] = server.userByPhone(newUser()).name;
            last = submit(answers[i]);
        }
        Bundle extras = new Bundle();
        // The report is opened directly with the last submit's result, which belongs to the third
        // user with 8.0.
        extras.putSerializable("extra", last);
        extras.putSerializable("extra_2", paper());
        DoQuestionReportActivity report = start(DoQuestionReportActivity.class, extras);
        assertEquals("8.0", text(report, R.id.tvScore));
        click(report, R.id.tvLookRank);
        PaperRankActivity rank = next(PaperRankActivity.class);
        // Waits for the ranking to load before reading the podium names.
        waitUntil(() -> !text(rank, R.id.tvName1).isEmpty());
        assertEquals("Fundamentals mock exam", text(rank, R.id.tvPaperName));
        int[] name = {R.id.tvName1, R.id.tvName2, R.id.tvName3}, grade = {R.id.tvGrade1, R.id.tvGrade2, R.id.tvGrade3};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(rank, name[i]));
            assertEquals((10 - i) + ".0 points", text(rank, grade[i]));
        }
    }
}
