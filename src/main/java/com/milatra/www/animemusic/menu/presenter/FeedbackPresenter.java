package com.milatra.www.animemusic.menu.presenter;

import android.content.Context;
import android.util.Patterns;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.api.FeedbackApi;
import com.milatra.www.animemusic.menu.view.MenuDialogListener;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter implements FeedbackCallback {
    private MenuDialogListener view;
    private FeedbackApi api;

    // Constructor
    public FeedbackPresenter(MenuDialogListener view) {
        this.view = view;
        api = new FeedbackApi(this);
    }

    @Override
    public void onFeedbackSent() {
        view.onConfirm();
    }

    // Validate the feedback form and send it
    public void submitFeedback(Context context, String name, String mail, String subject, String note) {
        // Determine whether the name is entered
        if (name.isEmpty()) {
            view.showMessage("F2_a", "F2_b");
            return;
        }
        // Determine whether the email is entered and valid
        if (mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            view.showMessage("F3_a","F3_b");
            return;
        }
        // Determine whether the subject is entered
        if (subject.isEmpty()) {
            view.showMessage("F4_a","F4_b");
            return;
        }
        // Determine whether the note is entered
        if (note.isEmpty()) {
            view.showMessage("F5_a","F5_b");
            return;
        }
        // Send feedback
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("nameTxt", name);
        params.put("mailTxt", mail);
        params.put("subjectTxt", subject);
        params.put("noteTxt", note);
        api.sendFeedback(params);
    }
}
