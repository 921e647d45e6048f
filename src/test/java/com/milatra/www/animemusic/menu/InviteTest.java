/*
 * Signs in as amy, opens the invite page and exercises the reference-code field through send().
 * send() types a code and clicks send, then returns the message of a new alert, or null when the
 * click raised none. It tells the two apart by comparing the latest dialog before and after the
 * click. After a code is accepted, the test checks the server's M1001 record and the userVoucher
 * preference. It then checks the copy and share texts for amy's own code.
 */
package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The invite page: the voucher fetched (none, then one), a friend's code sent, one's own code shared. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private MainActivity activity;

    /** Sends the code typed and returns the message of the dialog that answers, or null for none. */
    private String send(String code) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.editReferenceCodeInInvite)).setText(code);
        activity.findViewById(R.id.textSendReferenceCodeInInvite).performClick();
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog object as before the click means this send showed no dialog, as happens
        // for an empty code.
        if (dialog == before) return null;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void voucherFetchedAndSent() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        activity.getContainer().showPage("invite");
        AppHost.settle();
        EditText field = (EditText) activity.findViewById(R.id.editReferenceCodeInInvite);
        // The member's own code S1001 is shown in its own field before anything is sent.
        assertEquals("S1001", ((EditText) activity.findViewById(R.id.editShowMyInviteCodeInInvite)).getText().toString());

        assertNull(send(""));
        assertEquals("You cannot enter your own code.", send("S1001"));
        assertEquals("This code could not be used.", send("S9999"));
        // A refused code leaves the member's voucher empty on the server.
        assertEquals("", AppHost.server.user("M1001").voucher);
        // Ben's code is taken; the voucher fetched again then locks the field.
        assertEquals("Code accepted. Thank you!", send(" S1002 "));
        assertEquals("S1002", AppHost.server.user("M1001").voucher);
        // The field shows the trimmed code that was accepted, not the spaced text that was typed.
        assertEquals("S1002", field.getText().toString());
        assertFalse(field.isFocusable());
        assertEquals("S1002", PrefsHelper.getString2(activity, "userVoucher"));
        // Once a voucher is held, sending again raises no dialog.
        assertNull(send("S1002"));

        activity.findViewById(R.id.textCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("S1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.textSendMyInviteCodeInInviet).performClick();
        // The share text arrives wrapped in a chooser; the actual send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and listen with me on Anime Music! My invite code: S1001"
                + "\nhttps://play.google.com/store/apps/details?id=com.milatra.www.animemusic",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
