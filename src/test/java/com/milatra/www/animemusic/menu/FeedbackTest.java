/*
 * Drives the feedback page through a launched MainActivity against the server AppHost starts: it
 * opens settings, then feedback, then sends once for each missing or bad field. send() clicks the
 * send text and settles. It then reads the latest alert's message and dismisses that alert, so
 * each call reports the answer to its own click. The activity field is set inside the test, and
 * type() and send() can be used only after that.
 */
package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The feedback form: each check stops the send with its message; a full form reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private MainActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sends the form and returns the message of the dialog that answers, after closing it. */
    private String send() {
        activity.findViewById(R.id.textSendInFeedback).performClick();
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The positive button is pressed and settled before returning. Whatever the page does on
        // dismissal, such as going back to settings after a success, has then already happened
        // when the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return message;
    }

    @Test
    public void eachCheckThenASend() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
        activity.findViewById(R.id.imageSettingInMenu).performClick();
        AppHost.settle();
        activity.findViewById(R.id.textFeedbackInSetting).performClick();
        AppHost.settle();

        assertEquals("Please enter your name.", send());
        type(R.id.editNameInFeedback, "Amy");
        assertEquals("Please enter a valid email address.", send());
        // An address with no dot after the @ part is rejected just like an empty one.
        type(R.id.editEmailInFeedback, "amy@example");
        assertEquals("Please enter a valid email address.", send());
        type(R.id.editEmailInFeedback, "amy@example.com");
        assertEquals("Please enter a subject.", send());
        type(R.id.editSubjectInFeedback, "Player");
        assertEquals("Please write your message.", send());
        // Four failed sends leave the feedback page open and record nothing on the server.
        assertEquals("feedback", activity.getContainer().getPageName());
        assertEquals(0, AppHost.server.feedbacks.size());

        type(R.id.editMessageInFeedback, "The next button skips two songs.");
        assertEquals("Thank you! Your feedback has been sent.", send());
        assertEquals("setting", activity.getContainer().getPageName());
        assertEquals(1, AppHost.server.feedbacks.size());
        // The server keeps each post as a map keyed by the form's field names nameTxt, mailTxt,
        // subjectTxt and noteTxt.
        Map<String, String> sent = AppHost.server.feedbacks.get(0);
        assertEquals("Amy", sent.get("nameTxt"));
        assertEquals("amy@example.com", sent.get("mailTxt"));
        assertEquals("Player", sent.get("subjectTxt"));
        assertEquals("The next button skips two songs.", sent.get("noteTxt"));
    }
}
