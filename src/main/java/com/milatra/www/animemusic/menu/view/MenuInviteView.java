/*
 * The invite screen: the user enters another person's referral code (voucher) once, and can share
 * or copy their own code stored under the "userWsid" preference. The preference "userVoucher"
 * holds the shared state: once it is non-empty, the voucher field is locked, the send button is
 * grey, and sending returns without doing anything. VoucherPresenter, built with this view as its
 * MenuEventListener, fetches an existing voucher and submits a new one. It answers through
 * showVoucher, clearVoucher and onPageSelected. The context must be a MainActivity, which supplies
 * localized text and the container.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.presenter.VoucherPresenter;

public class MenuInviteView extends RelativeLayout implements View.OnClickListener, MenuEventListener {
    private EditText referenceInput = null;
    private TextView sendReferenceButton = null;
    private VoucherPresenter presenter = new VoucherPresenter(this);

    public MenuInviteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Clears only the input field and leaves the stored "userVoucher" preference unchanged.
     */
    @Override
    public void clearVoucher() {
        referenceInput.setText("");
    }

    /**
     * Position 1 shows the P11_inid_a3 text and asks the presenter to fetch the voucher again. Any
     * other position shows P11_inid_a1. Both cases use A5_b as the dialog's second text and a
     * button that only closes it.
     */
    @Override
    public void onPageSelected(int position) {
        String message;

        if (position == 1) {
            message = ((MainActivity) getContext()).getText("P11_inid_a3");
            presenter.fetchVoucher(getContext());
        } else {
            message = ((MainActivity) getContext()).getText("P11_inid_a1");
        }

        DialogHelper.showTextMessage(getContext(), message, ((MainActivity) getContext()).getText("A5_b"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        DialogHelper.show();
    }

    @Override
    public void showVoucher(String voucher) {
        referenceInput.setText(voucher);
        referenceInput.setFocusable(false);
        sendReferenceButton.setBackgroundColor(Color.GRAY);
        
        PrefsHelper.putString2(getContext().getApplicationContext(), "userVoucher", voucher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textBackInInvite:
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            case R.id.textSendReferenceCodeInInvite:
                // Nothing happens if a voucher is already stored, or if the field is empty or only
                // whitespace.
                if (!PrefsHelper.getString2(getContext().getApplicationContext(), "userVoucher").isEmpty() || referenceInput.getText().toString().trim().isEmpty()) {
                    return;
                }

                String voucher = referenceInput.getText().toString().trim();

                // Entering the user's own code (userWsid) shows the P11_inid_a2 message and stops
                // before the presenter is called.
                if (voucher.equals(PrefsHelper.getString2(getContext().getApplicationContext(), "userWsid"))) {
                    DialogHelper.showTextMessage(getContext(), ((MainActivity) getContext()).getText("P11_inid_a2"), ((MainActivity) getContext()).getText("A5_b"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    DialogHelper.show();

                    return;
                }

                presenter.requestWsidVoucher(getContext(), voucher);
                break;
            case R.id.textSendMyInviteCodeInInviet:
                // The P12_inid text must contain "%" followed by one more character, because
                // indexOf returning -1 would make insert throw.
                StringBuilder shareText= new StringBuilder(((MainActivity) getContext()).getText("P12_inid"));
                // Replace the two-character "%" placeholder with the app name
                shareText.insert(shareText.indexOf("%"), getContext().getString(R.string.app_name));
                // Example: "Try %s!" with app name "X" becomes "Try X%s!" after the insert. The
                // first "%" is now at 5, and deleting 5 to 7 leaves "Try X!".
                int placeholderIndex = shareText.indexOf("%");
                shareText.delete(placeholderIndex, placeholderIndex + 2);
                // The user's own code and a store link are appended after the message, the link on
                // its own line.
                shareText.append(PrefsHelper.getString2(getContext().getApplicationContext(), "userWsid")).append("\nhttps://play.google.com/store/apps/details?id=com.milatra.www.animemusic");

                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());

                // An empty chooser title is passed; the share text goes in EXTRA_TEXT as plain
                // text.
                getContext().startActivity(Intent.createChooser(intent, ""));

                break;
            case R.id.textCopy:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the user's own code, not the entered voucher. The toast appears even when
                // no clipboard service was returned.
                ClipData clip = ClipData.newPlainText("title", PrefsHelper.getString2(getContext().getApplicationContext(), "userWsid"));

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(getContext(), ((MainActivity) getContext()).getText("P10_inid_2c"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView title = (TextView) findViewById(R.id.textTitleInInvite);
        TextView voucherTitle = (TextView) findViewById(R.id.textReferenceTitleInInvite);
        TextView wsidTitle = (TextView) findViewById(R.id.textMyInviteCodeInInvite);
        TextView voucherContent = (TextView) findViewById(R.id.textReferenceContentInInvite);
        TextView wsidContent = (TextView) findViewById(R.id.textMyInviteCodeContentInInvite);
        sendReferenceButton = (TextView) findViewById(R.id.textSendReferenceCodeInInvite);
        TextView sendWsidButton = (TextView) findViewById(R.id.textSendMyInviteCodeInInviet);
        TextView copyButton = (TextView) findViewById(R.id.textCopy);
        TextView backButton = (TextView) findViewById(R.id.textBackInInvite);
        referenceInput = (EditText) findViewById(R.id.editReferenceCodeInInvite);
        EditText myCodeField = (EditText) findViewById(R.id.editShowMyInviteCodeInInvite);

        backButton.setText(((MainActivity) getContext()).getText("X5"));
        title.setText(((MainActivity) getContext()).getText("P9_inid_t"));
        voucherTitle.setText(((MainActivity) getContext()).getText("P10_inid_1t"));
        voucherContent.setText(((MainActivity) getContext()).getText("P10_inid_1"));
        sendReferenceButton.setText(((MainActivity) getContext()).getText("P10_inid_1b"));
        wsidTitle.setText(((MainActivity) getContext()).getText("P10_inid_2t"));
        wsidContent.setText(((MainActivity) getContext()).getText("P10_inid_2"));
        sendWsidButton.setText(((MainActivity) getContext()).getText("P10_inid_2b2"));
        copyButton.setText(((MainActivity) getContext()).getText("P10_inid_2b1"));

        // A stored voucher is shown locked, and the send button gets no listener; only an empty
        // preference makes the button clickable.
        if (!PrefsHelper.getString2(getContext().getApplicationContext(), "userVoucher").isEmpty()) {
            referenceInput.setText(PrefsHelper.getString2(getContext().getApplicationContext(), "userVoucher"));
            referenceInput.setFocusable(false);

            sendReferenceButton.setBackgroundColor(Color.GRAY);
        } else {
            sendReferenceButton.setOnClickListener(this);
        }

        // The user's own code is shown read from preferences on every inflation.
        myCodeField.setText(PrefsHelper.getString2(getContext().getApplicationContext(), "userWsid"));

        sendWsidButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The same preference is checked again. When it is empty, the presenter is asked for a
        // voucher, which arrives through showVoucher. Otherwise the locked state from above is
        // applied again.
        if (PrefsHelper.getString2(getContext().getApplicationContext(), "userVoucher").isEmpty()) {
            presenter.fetchVoucher(getContext());
        } else {
            referenceInput.setText(PrefsHelper.getString2(getContext().getApplicationContext(), "userVoucher"));
            referenceInput.setFocusable(false);

            sendReferenceButton.setBackgroundColor(Color.GRAY);
        }
    }
}
