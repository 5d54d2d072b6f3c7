/*
 * Builds a modal two-button confirmation dialog; the button labels and message passed to the
 * constructor are applied when the view is created. Back press and outside touch cannot cancel it,
 * and its buttons do not dismiss it. They only forward to the listener set with
 * SetOnClickDialogBtnListener, which must handle closing. show() keeps the window unfocusable
 * while it appears and applies immersive full-screen flags. onStart stretches the window to the
 * full screen size, while the content panel is sized to a fraction of it.
 */
package com.evvavik.login.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvavik.PGCore;
import com.evvavik.R;

public class ConfirmCancelDialog extends Dialog {

    Button btn_dialogCancel;
    Button btn_dialogConfirm;
    TextView tv_descriptionContent;
    OnClickDialogBtnListener onClickDialogBtnListener;
    String cancelBtnContent;
    String confirmBtnContent;
    String descriptionContent;


    public interface OnClickDialogBtnListener {
        void onClickCancel();

        void onClickConfirm();
    }

    /**
     * Uses the DialogFullScreen theme. The other constructors let the caller choose a theme or
     * cancel behaviour, but onCreate turns cancelling off in every case.
     */
    public ConfirmCancelDialog(@NonNull Context context, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, R.style.DialogFullScreen);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    public ConfirmCancelDialog(@NonNull Context context, @StyleRes int themeResId, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, themeResId);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    public ConfirmCancelDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String cancelBtnContent, String confirmBtnContent, String descriptionContent) {
        super(context, cancelable, cancelListener);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Integer division runs before multiplying: a 1920x1080 screen gives a panel 640 px wide
        // and 1080 / 7 = 154, times 3 = 462 px tall.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(PGCore.getInstance().getScreenWidthInPx() / 3, PGCore.getInstance().getScreenHeightInPx() / 7 * 3);
        setContentView(R.layout.dialog_confirm_cancel);
        ConstraintLayout dialogContentView = findViewById(R.id.dialog_content);
        // The panel is resized only after setContentView, because findViewById has nothing to
        // return before the layout is set.
        dialogContentView.setLayoutParams(layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindView();
    }

    private void bindView() {
        btn_dialogCancel = findViewById(R.id.btn_dialog_cancel);
        btn_dialogConfirm = findViewById(R.id.btn_dialog_confirm);
        tv_descriptionContent = findViewById(R.id.tv_description_content);
        btn_dialogCancel.setText(cancelBtnContent);
        btn_dialogConfirm.setText(confirmBtnContent);
        tv_descriptionContent.setText(descriptionContent);

        btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, both buttons do nothing, and since the dialog is not
                // cancelable it then stays open.
                if (onClickDialogBtnListener != null) {
                    onClickDialogBtnListener.onClickCancel();
                }
            }
        });

        btn_dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickDialogBtnListener != null) {
                    onClickDialogBtnListener.onClickConfirm();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window attributes are reapplied each time the dialog is
        // shown again.
        setDialogPosAndSize();
    }

    @Override
    public void show() {
        // Keeping the window unfocusable while it is added lets the immersive flags reach the
        // decor view before the dialog takes focus. The flag is then cleared so the dialog can
        // take key input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY exists only from API 19, hence the KITKAT guard; on older devices
            // the system bars are left as they are.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void setDialogPosAndSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The window covers the whole screen, while the visible panel keeps the smaller size set
        // in onCreate.
        layoutParams.height = PGCore.getInstance().getScreenHeightInPx();
        layoutParams.width = PGCore.getInstance().getScreenWidthInPx();
        layoutParams.alpha = 1.0f;
        window.setAttributes(layoutParams);
    }


    public void SetOnClickDialogBtnListener(OnClickDialogBtnListener listener) {
        this.onClickDialogBtnListener = listener;
    }
}
