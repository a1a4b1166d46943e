/*
 * Shows the text of a shared log buffer in a full-screen translucent dialog. Its panel slides up
 * from the bottom edge when shown and slides back down before the dialog really closes. The buffer
 * is read once in onCreate to fill the text view. The copy button puts the same text on the
 * clipboard, shows a toast and then closes through the animated dismiss.
 */
package com.tm.datamanager.webservicesmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;
import android.widget.Toast;

public class LogDialog extends Dialog {
    /**
     * Held by reference, so the text shown is whatever the buffer holds when onCreate runs.
     */
    StringBuffer log;

    public LogDialog(Context context, StringBuffer log) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.log = log;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tm.datamanager.R.layout.dialog_log);

        findViewById(com.tm.datamanager.R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(com.tm.datamanager.R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Log", log.toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), "Added to clipboard", Toast.LENGTH_LONG).show();

                // Goes through the overridden dismiss, so the panel slides out before the dialog
                // closes.
                dismiss();
            }
        });
        ((TextView) findViewById(com.tm.datamanager.R.id.tvLog)).setText(log.toString());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void show() {
        super.show();

        final View view = findViewById(com.tm.datamanager.R.id.lyDialog);

        // Posted so it runs after layout, when getY and the parent height hold laid-out values
        // instead of zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                // Keeps the laid-out position as the target and parks the panel at the parent's
                // bottom edge, so it slides up from off-screen; e.g. with a laid-out Y of 300 and
                // a parent 1200 tall, the panel moves from 1200 to 300.
                float valor = view.getY();
                view.setY(((View) view.getParent()).getHeight());

                ViewPropertyAnimator animator = view.animate().setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)).y(valor);

                animator.start();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void dismiss() {
        View view = findViewById(com.tm.datamanager.R.id.lyDialog);
        float acabar = ((View) view.getParent()).getHeight();

        ViewPropertyAnimator animator = view.animate().setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)).y(acabar);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The real Dialog dismiss runs only when the slide ends; calling the overridden
                // dismiss here would start the slide again instead of closing.
                LogDialog.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }
}
