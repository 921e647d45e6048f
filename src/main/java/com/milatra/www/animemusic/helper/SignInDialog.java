/*
 * Shows a sign-in prompt offering Facebook and Google buttons plus a "next time" option. Its texts
 * are looked up by key through MainActivity.getText. The context must be a MainActivity. Its
 * player service's sign-in-showing flag is set on construction and cleared when the prompt is left
 * through next time, a cancel, or dismiss(). On the player page the prompt cannot be cancelled,
 * and choosing next time restarts playback if it had stopped.
 */
package com.milatra.www.animemusic.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import java.util.Objects;

 public class SignInDialog {
     private AlertDialog dialog;

     /**
      * The flag is set before the dialog is built. If the context is not a MainActivity, the cast
      * throws ClassCastException.
      */
     public SignInDialog(Context context) {
         ((MainActivity) context).getPlayerService().setSignInShowing(true);
         showDialog(context);

     }

     private void showDialog(final Context context) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         LayoutInflater inflater = LayoutInflater.from(context);
         // inflated into a temporary parent so the layout's own size attributes are applied
         View view = inflater.inflate(R.layout.layout_sign_in_view, new RelativeLayout(context));
         TextView textTitle = view.findViewById(R.id.textTitleInSignIn);
         TextView textMsg = view.findViewById(R.id.textMessageInSignIn);
         TextView textNext = view.findViewById(R.id.textNextTimeInSignIn);
         ImageView imageFb = view.findViewById(R.id.imageFacebookInSignIn);
         ImageView imageGoogle = view.findViewById(R.id.imageGoogleInSignIn);

         MainActivity activity=(MainActivity) context;
         textTitle.setText(activity.getText("X6_t1"));
         textMsg.setText(activity.getText("X6_t2"));
         textNext.setText(activity.getText("X6_b"));

         // Starts the Facebook login and closes the side menu, but leaves this dialog open and the
         // sign-in flag set.
         imageFb.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ((MainActivity) context).startLogin("facebook");
                 ((MainActivity) context).closeSideMenu();

             }
         });

         imageGoogle.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ((MainActivity) context).startLogin("google");
                 ((MainActivity) context).closeSideMenu();
             }
         });

         textNext.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Acts only on the player page. If nothing is playing, it marks playback as
                 // playing and toggles it, then clears the flag and closes the dialog on any page.
                 if (((MainActivity) context).getContainer().getPageName().equals("player")) {
                     if (!((MainActivity) context).getPlayerService().isPlayingNow()) {
                         ((MainActivity) context).getPlayerService().setPlayingNow(true);
                         ((MainActivity) context).getPlayerService().togglePlayback();
                     }
                 }
                 ((MainActivity) context).getPlayerService().setSignInShowing(false);
                 dialog.dismiss();
             }
         });

         builder.setView(view);
         // On the player page, back presses and outside taps cannot cancel the dialog, so the
         // cancel listener below never runs there.
         if (((MainActivity) context).getContainer().getPageName().equals("player")) {
             builder.setCancelable(false);
         }
         // Clears the flag when the dialog is cancelled by back or an outside tap on any other
         // page.
         builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface d) {
                 ((MainActivity) context).getPlayerService().setSignInShowing(false);
             }
         });
         dialog = builder.create();
         dialog.show();
         // Integer division runs first, so the width rounds down to whole hundredths. For example,
         // 1080 / 100 gives 10, and 10 * 85 gives 850 pixels rather than 918.
         int dialogWidth = context.getResources().getDisplayMetrics().widthPixels / 100 * 85;
         // Comes after show(), once the window exists. requireNonNull throws if the dialog has no
         // window.
         Objects.requireNonNull(dialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
     }

     /**
      * Does nothing when no dialog was built. Otherwise it clears the flag before closing, as the
      * next-time button does.
      */
     public void dismiss(Context context) {
         if (dialog != null) {
             ((MainActivity) context).getPlayerService().setSignInShowing(false);
             dialog.dismiss();
         }
     }

 }
