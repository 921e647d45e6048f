/*
 * Keeps at most one AlertDialog and its builder in static fields. Each of the six builder methods
 * first dismisses any current dialog and clears both fields. It then configures a fresh builder
 * and stores a newly created, non-cancelable dialog. None of them displays it, so the caller must
 * call show() afterwards.
 */
package com.milatra.www.animemusic.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

 public class DialogHelper {
     /**
      * Holds the dialog made by the latest builder method. It becomes null again after
      * dismissDialog.
      */
     private static AlertDialog dialog;
     private static AlertDialog.Builder builder;

     /**
      * A builder is made only when none is held. Otherwise the context is ignored and the held
      * builder is returned with its earlier settings. dismissDialog clears it, so each dialog
      * starts from an empty builder tied to the context of that call.
      */
     private static AlertDialog.Builder getBuilder(Context context) {
         if (builder == null) {
             builder = new AlertDialog.Builder(context);
         }
         return builder;
     }

     /**
      * Must follow one of the builder methods. Before any of them, or after a dismissal, dialog is
      * null.
      */
     public static void show() {
         dialog.show();
     }

     public static void showMessage(Context context, int messageId, int okId,
                                    DialogInterface.OnClickListener okListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context).setMessage(messageId).setPositiveButton(okId, okListener)
                 .setCancelable(false);
         // Both getBuilder calls return the same builder, so create() sees the message and button
         // set on the line above.
         dialog = getBuilder(context).create();
     }

     public static void showMessageWithTwoButtons(Context context, int messageId, int okId,
                                                  DialogInterface.OnClickListener okListener, int noId, DialogInterface.OnClickListener noListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context).setMessage(messageId).setPositiveButton(okId, okListener)
                 .setNegativeButton(noId, noListener).setCancelable(false);
         dialog = getBuilder(context).create();
     }

     /**
      * Shows the title and item list. cancelStr labels the positive button and closeStr the
      * negative one, each with its own listener.
      */
     public static void showListDialog(Context context, int titleId, String[] channelList,
                                       DialogInterface.OnClickListener itemsListener,
                                       String cancelStr, DialogInterface.OnClickListener cancelListener,
                                       String closeStr, DialogInterface.OnClickListener closeListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context).setTitle(titleId)
                 .setItems(channelList, itemsListener)
                 .setPositiveButton(cancelStr, cancelListener)
                 .setNegativeButton(closeStr, closeListener).setCancelable(false);
         dialog = getBuilder(context).create();
     }

     public static void showTextMessage(Context context, String msg, String okStr, DialogInterface.OnClickListener okListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context).setMessage(msg)
                 .setPositiveButton(okStr, okListener)
                 .setCancelable(false);
         dialog = getBuilder(context).create();
     }
     public static void showTextMessageWithTwoButtons(Context context, String msg, String okStr, DialogInterface.OnClickListener okListener,String noStr, DialogInterface.OnClickListener noListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context).setMessage(msg)
                 .setPositiveButton(okStr, okListener)
                 .setNegativeButton(noStr, noListener)
                 .setCancelable(false);
         dialog = getBuilder(context).create();
     }
     /**
      * Shows an item list with a single positive button labelled closeStr, and no title or
      * message.
      */
     public static void showItemsDialog(Context context, String[] channelList,
                                        DialogInterface.OnClickListener itemsListener,
                                        String closeStr, DialogInterface.OnClickListener closeListener) {
         // 關閉已經存在的對話窗
         dismissDialog();
         // 重新創建對話窗
         getBuilder(context)
                 .setItems(channelList, itemsListener)
                 .setPositiveButton(closeStr, closeListener).setCancelable(false);
         dialog = getBuilder(context).create();
     }

     /**
      * The builder is cleared together with the dialog, so settings such as a title from
      * showListDialog do not carry into the next dialog. When no dialog is held, nothing is
      * cleared.
      */
     private static void dismissDialog() {
         if (dialog != null) {
             dialog.dismiss();
             dialog = null;
             builder = null;
         }
     }
 }
