/*
 * A custom RelativeLayout for a feedback form with name, email, subject and message fields. Its
 * context must be a MainActivity, which supplies localized text by key and the container used to
 * go back. Send reads the four fields and passes them to FeedbackPresenter. The presenter is built
 * with this view as a MenuDialogListener, so results come back through onConfirm, a success dialog
 * that goes back once dismissed, or through showMessage, a dialog built from text keys.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.presenter.FeedbackPresenter;

public class MenuFeedbackView extends RelativeLayout implements View.OnClickListener, MenuDialogListener {
    private EditText nameInput = null;
    private EditText emailInput = null;
    private EditText subjectInput = null;
    private EditText messageInput = null;

    /**
     * Built during construction with this view as its MenuDialogListener, so its callbacks reach
     * onConfirm and showMessage.
     */
    private FeedbackPresenter presenter = new FeedbackPresenter(this);

    public MenuFeedbackView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Field text is passed exactly as typed, without trimming or checks in this method.
     */
    private void submitFeedback() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String subject = subjectInput.getText().toString();
        String message = messageInput.getText().toString();

        presenter.submitFeedback(getContext(), name, email, subject, message);
    }

    /**
     * Going back happens only inside the dialog button's handler, so the form stays on screen
     * until the user dismisses the success message.
     */
    @Override
    public void onConfirm() {
        // The F1_a and F2_b keys are resolved through MainActivity.getText before they are shown.
        DialogHelper.showTextMessage(getContext(), ((MainActivity) getContext()).getText("F1_a"), ((MainActivity) getContext()).getText("F2_b"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) getContext()).getContainer().handleBack();
            }
        });

        // Every showTextMessage call in this file is followed by this separate DialogHelper.show()
        // call.
        DialogHelper.show();
    }

    /**
     * title and content are text keys, not display text, and are resolved through getText. The
     * button does nothing, so the dialog just closes and the typed fields stay as they were.
     */
    @Override
    public void showMessage(String title, String content) {
        DialogHelper.showTextMessage(getContext(), ((MainActivity) getContext()).getText(title), ((MainActivity) getContext()).getText(content), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        DialogHelper.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textSendInFeedback:
                submitFeedback();
                break;
            case R.id.textBackInFeedback:
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView title1 = (TextView) findViewById(R.id.textTitleInFeedback);
        TextView title2 = (TextView) findViewById(R.id.textTitle2InFeedback);
        TextView sendButton = (TextView) findViewById(R.id.textSendInFeedback);
        TextView backButton = (TextView) findViewById(R.id.textBackInFeedback);
        nameInput = (EditText) findViewById(R.id.editNameInFeedback);
        emailInput = (EditText) findViewById(R.id.editEmailInFeedback);
        subjectInput = (EditText) findViewById(R.id.editSubjectInFeedback);
        messageInput = (EditText) findViewById(R.id.editMessageInFeedback);

        nameInput.setHint(((MainActivity) getContext()).getText("F2"));
        emailInput.setHint(((MainActivity) getContext()).getText("F3"));
        subjectInput.setHint(((MainActivity) getContext()).getText("F4"));
        messageInput.setHint(((MainActivity) getContext()).getText("F5"));

        title1.setText(((MainActivity) getContext()).getText("F1_t"));
        // Both title views get the same F1_t text.
        title2.setText(((MainActivity) getContext()).getText("F1_t"));
        sendButton.setText(((MainActivity) getContext()).getText("B6_b1"));
        backButton.setText(((MainActivity) getContext()).getText("X5"));

        // Only the send and back buttons get click handling; the four inputs are read only when
        // send is pressed.
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
