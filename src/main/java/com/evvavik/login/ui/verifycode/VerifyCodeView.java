/*
 * Turns typing in a hidden EditText into one digit per box and a callback. Every text change
 * repaints all boxes from the current string and then reports that string to a single listener as
 * complete or invalid. The number of digits is the number of children in the box layout.
 */
package com.evvavik.login.ui.verifycode;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.R;

/**
 * Code input: a transparent EditText over one TextView per digit. A full code goes to
 * inputComplete, anything shorter (e.g. after a delete) to invalidContent.
 */
public class VerifyCodeView extends LinearLayout {

    EditText et_verifyCode;
    LinearLayout ll_verifyCode;
    /**
     * Must be set before any text change, clearContent included, because afterTextChanged calls it
     * without a null check.
     */
    InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_verify_code, this);
        et_verifyCode = findViewById(R.id.et_verify_code);
        ll_verifyCode = findViewById(R.id.ll_verify_code);

        et_verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // One digit per box; boxes past the input are emptied.
                int digits = ll_verifyCode.getChildCount();
                // With 6 boxes and the content "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to
                // 5 are cleared.
                for (int i = 0; i < digits; i++) {
                    ((TextView) ll_verifyCode.getChildAt(i)).setText(i < content.length() ? content.substring(i, i + 1) : "");
                }
                // Only the exact length counts as complete; text longer than the box count also
                // goes to invalidContent, and its extra characters are never shown.
                if (content.length() == digits) {
                    inputCompleteListener.inputComplete(content);
                } else {
                    inputCompleteListener.invalidContent(content);
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public void clearContent() {
        // This fires the watcher too, so the listener receives invalidContent with an empty
        // string.
        et_verifyCode.setText("");
    }

    public interface InputCompleteListener {
        void inputComplete(String inputContent);

        void invalidContent(String invalidContent);
    }
}
