/*
 * Stand-in for com.yarolegovich:lovely-dialog, which no registry here serves. It holds only what
 * the app calls: a dialog with a coloured top, an icon, a title, a message and an input field.
 * Confirm hands the text to the listener when the filter accepts it, and shows the filter's error
 * on the field when it does not.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyTextInputDialog {

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final Context context;
    private final int theme;
    private final ImageView top;
    private final TextView message;
    private final EditText input;
    private CharSequence title;
    private String filterError;
    private TextFilter filter;
    private int confirmTextRes = android.R.string.ok;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        top = new ImageView(context);
        message = new TextView(context);
        input = new EditText(context);
        input.setSingleLine(true);
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyTextInputDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public LovelyTextInputDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyTextInputDialog setIcon(int iconRes) {
        top.setImageResource(iconRes);
        return this;
    }

    public LovelyTextInputDialog setInputFilter(String error, TextFilter filter) {
        this.filterError = error;
        this.filter = filter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        this.confirmTextRes = textRes;
        this.confirmListener = listener;
        return this;
    }

    public AlertDialog show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(top);
        layout.addView(message);
        layout.addView(input);

        final AlertDialog dialog = new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(confirmTextRes, null)
                .show();
        // Set after show, so that a refused text keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (filter != null && !filter.check(text)) {
                    input.setError(filterError);
                    return;
                }
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onTextInputConfirmed(text);
                }
            }
        });
        return dialog;
    }
}
