/*
 * Checks that feedback sent from the feedback screen, and from a direct API call, reaches the
 * server stub with its type, user id and target id. It also checks that the settings screen stores
 * its two check boxes. submit() is the shared path: it types the text, taps submit, waits for the
 * screen to close and reads the entry added to server.feedback by its index.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.common.lib.bean.BasicResponse;
import com.common.lib.bean.CourseContentBean;
import com.common.lib.network.HttpMethods;
import com.common.lib.network.HttpObserver;
import com.common.lib.utils.PrefUtil;
import com.google.gson.JsonObject;
import com.selratra.ssx.activity.AITeachActivity;
import com.selratra.ssx.activity.FeedBackActivity;
import com.selratra.ssx.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class FeedbackTest extends AppTest {

    /** Submits the text and returns what the server kept. */
    private static JsonObject submit(FeedBackActivity screen, String text) {
        // The size before submitting is the index the new entry takes, since one submit adds one
        // entry.
        int before = server.feedback.size();
        ((EditText) screen.findViewById(R.id.etSuggestion)).setText(text);
        click(screen, R.id.tvSubmit);
        // The screen closes only after the server answers, so this waits out the request.
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.feedback.size());
        JsonObject kept = server.feedback.get(before);
        assertEquals(text, kept.get("userfeedback").getAsString());
        return kept;
    }

    @Test
    public void feedbackReachesServerWithItsType() {
        int id = login(AccountTest.freshPhone()).getId();
        Bundle bundle = new Bundle();
        // "extra" carries the feedback type into the screen; the 4 set here is read back from the
        // server entry below.
        bundle.putInt("extra", 4);
        FeedBackActivity screen = start(FeedBackActivity.class, bundle);
        ((EditText) screen.findViewById(R.id.etSuggestion)).setText("abc");
        // The counter follows the typed text: "abc" is three letters.
        assertTrue(text(screen, R.id.tvLetterNum).contains("3"));
        JsonObject kept = submit(screen, "More routing questions, please");
        assertEquals(4, kept.get("type").getAsInt());
        assertEquals(id, kept.get("userId").getAsInt());
    }

    @Test
    public void feedbackOnATargetSendsItsTypeAndId() {
        login(AccountTest.freshPhone());
        // Calls the API with no screen: type 2 and target 12 are stored as "type" and "targetid".
        AppTest.<Object>call(o -> http().feedbackComment(2, 12, "Option B reads wrong", o));
        JsonObject kept = server.feedback.get(server.feedback.size() - 1);
        assertEquals("Option B reads wrong", kept.get("userfeedback").getAsString());
        assertEquals(2, kept.get("type").getAsInt());
        assertEquals(12, kept.get("targetid").getAsInt());
    }

    @Test
    public void feedbackFromAITeachHasType1() {
        login(AccountTest.freshPhone());
        AtomicReference<CourseContentBean> content = new AtomicReference<>();
        // Content 2 is fetched first because AITeachActivity needs a list of CourseContentBean in
        // its "extra".
        HttpMethods.Companion.getInstance().contentDetail(2, new HttpObserver<BasicResponse<CourseContentBean>, CourseContentBean>(
                false, null, new Listener<CourseContentBean>() {
            @Override
            public void onSuccess(CourseContentBean bean) {
                content.set(bean);
            }
        }, null));
        waitUntil(() -> content.get() != null);
        ArrayList<CourseContentBean> list = new ArrayList<>();
        list.add(content.get());
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra", list);
        AITeachActivity teach = start(AITeachActivity.class, bundle);
        // The ivMore button opens the feedback screen with type 1 set by AITeachActivity itself.
        click(teach, R.id.ivMore);
        FeedBackActivity screen = next(FeedBackActivity.class);
        assertEquals(1, screen.getIntent().getIntExtra("extra", 0));
        assertEquals(1, submit(screen, "The encapsulation page is unclear").get("type").getAsInt());
    }

    @Test
    public void settingsStoreTheCheckBoxes() {
        SettingActivity setting = start(SettingActivity.class, (Bundle) null);
        CheckBox rate = setting.findViewById(R.id.check1), speed = setting.findViewById(R.id.check2);
        // Both boxes start cleared, since neither preference has been written in this test.
        assertFalse(rate.isChecked() || speed.isChecked());
        // Each click writes its key at once, with no separate save step.
        rate.performClick();
        assertTrue(PrefUtil.getBoolean(setting, "show_exam_rate", false));
        assertFalse(PrefUtil.getBoolean(setting, "double_speak_speed", false));
        speed.performClick();
        assertTrue(PrefUtil.getBoolean(setting, "double_speak_speed", false));

        // A new instance reads the stored values back into both boxes.
        SettingActivity again = start(SettingActivity.class, (Bundle) null);
        assertTrue(((CheckBox) again.findViewById(R.id.check1)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.check2)).isChecked());
        again.findViewById(R.id.check1).performClick();
        // The default of true proves the key was written as false, not just absent.
        assertFalse(PrefUtil.getBoolean(setting, "show_exam_rate", true));
    }
}
