/*
 * Exercises QuestionActivity, the feedback form, after logging in through WifiCheckinTest's logIn
 * helper. list, tick and message reach the question list, click a row's tick area, and read the
 * latest dialog. The first test ticks two rows, adds text, submits, and checks what the server
 * stored. The second covers a failed first load and its reload, the adapter's tick order, refusal
 * of empty input, and that the failure page can be built.
 */
package com.quaderia.kinth.checkin.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.adapter.QuestionAdapter;
import com.quaderia.kinth.checkin.util.NetworkValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.logIn;
import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the feedback form */
public class FeedbackTest extends AppTestCase {

    private static ListView list(Activity form) {
        return (ListView) form.findViewById(R.id.activity_question_listview);
    }

    /**
     * getChildAt indexes the rows that are currently laid out; the tests wait for a count of 3
     * first, so positions 0 to 2 are all present.
     */
    private static void tick(Activity form, int position) {
        list(form).getChildAt(position).findViewById(R.id.item_question_layout).performClick();
    }

    /**
     * Reads the latest dialog at once, without waiting.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void feedbackSendsTheTickedQuestionsAndTheText() throws Exception {
        logIn("1001", "张三", "02:00:00:00:10:01");
        Activity form = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // The questions come from the server asynchronously, so the rows are waited for before
        // use.
        waitFor(() -> list(form).getChildCount() == 3);
        assertEquals("感应不到手机", ((TextView) list(form).getChildAt(0).findViewById(R.id.item_question_text_question)).getText().toString());
        // Ticking positions 0 and 2 is stored as type "1,3": list positions plus one, joined by
        // commas.
        tick(form, 0);
        tick(form, 2);
        ((EditText) form.findViewById(R.id.activity_question_edittext)).setText("早上打卡没有反应");
        click(form, R.id.activity_question_bn_commit);
        Intent done = opened(QuestionSuccess.class);
        assertTrue(form.isFinishing());
        JsonObject feedback = server.state.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("openid-1001 1,3 早上打卡没有反应", feedback.get("openid").getAsString() + " " + feedback.get("type").getAsString()
                + " " + feedback.get("description").getAsString());
        // The success page is opened from the intent the form started, and its back button must
        // finish it.
        Activity success = launch(done);
        click(success, R.id.btn_liveness_back);
        assertTrue(success.isFinishing());
    }

    @Test
    public void loadErrorOffersReloadAndEmptyInputIsRefused() {
        logIn("1001", "张三", "02:00:00:00:10:01");
        // The network is turned off before setup, so the first question load fails.
        NetworkValue.setNetWorkEnable(false);
        Activity form = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_check_network), message());
        // The form's root view stays hidden until the questions have loaded.
        assertEquals(View.GONE, form.findViewById(R.id.activity_question_root_view).getVisibility());
        NetworkValue.setNetWorkEnable(true);
        ArrayList<View> reload = new ArrayList<View>();
        // The reload button is found by its label in the window's view tree.
        form.getWindow().getDecorView().findViewsWithText(reload, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        reload.get(0).performClick();
        waitFor(() -> list(form).getChildCount() == 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.activity_question_root_view).getVisibility());

        // the ticked types in list order, a second tick takes one back
        QuestionAdapter adapter = (QuestionAdapter) list(form).getAdapter();
        assertNull(adapter.getSelectedType());
        tick(form, 2);
        tick(form, 0);
        tick(form, 1);
        tick(form, 0);
        // Trace: tick 2 gives {3}, tick 0 gives {1,3}, tick 1 gives {1,2,3}, and tick 0 again
        // removes 1, leaving "2,3" in list order even though 3 was ticked first.
        assertEquals("2,3", adapter.getSelectedType());
        // Unticking rows 1 and 2 leaves nothing ticked, which the empty-input check below needs.
        tick(form, 1);
        tick(form, 2);

        // nothing ticked and no text: refused, nothing sent
        click(form, R.id.activity_question_bn_commit);
        assertEquals("输入不能为空！", message());
        // A refused commit stores no feedback on the server and starts no activity.
        assertEquals(0, server.state.getAsJsonArray("feedback").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the failure page stands alone
        assertTrue(Robolectric.buildActivity(QuestionFail.class).setup().get().findViewById(android.R.id.content) != null);
    }
}
