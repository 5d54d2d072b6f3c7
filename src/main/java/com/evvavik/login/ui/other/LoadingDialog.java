package com.evvavik.login.ui.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evvavik.R;

/**
 * Modal loading panel: the back key and outside taps cannot close it, so PGCore dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Activity activity) {
        super(activity, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
