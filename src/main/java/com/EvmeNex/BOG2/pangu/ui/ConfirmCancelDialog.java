/*
 * Shows a modal message with a cancel and a confirm button. The captions and the message come from
 * the constructor and are kept in fields until onCreate inflates the layout and bindView copies
 * them into the views. Clicks are only passed on to the listener set through
 * SetOnClickDialogBtnListener; the dialog never dismisses itself, so the listener has to close it.
 * The back key and outside touches cannot cancel it. show() applies immersive full-screen flags
 * while the window is briefly non-focusable, and onStart stretches the window to the whole screen
 * with the content panel centred inside it.
 */
package com.EvmeNex.BOG2.pangu.ui;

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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;

public class ConfirmCancelDialog extends Dialog {

    Button btn_dialogCancel;
    Button btn_dialogConfirm;
    TextView tv_descriptionContent;

    String cancelBtnContent;
    String confirmBtnContent;
    String descriptionContent;

    /**
     * Null until SetOnClickDialogBtnListener is called; both click handlers check for null, so
     * taps before then are ignored.
     */
    ConfirmCancelDialog.OnClickDialogBtnListener onClickDialogBtnListener;

    /**
     * 设置样式为无边框的对话框
     */
    public ConfirmCancelDialog(Context context, String cancelBtnContent,
                               String confirmBtnContent, String descriptionContent) {
        // Uses the DialogFullScreen style; the other two constructors let the caller choose the
        // theme or the cancel behaviour instead.
        super(context, R.style.DialogFullScreen);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    public ConfirmCancelDialog(@NonNull Context context, int themeResId, String cancelBtnContent,
                               String confirmBtnContent, String descriptionContent) {
        super(context, themeResId);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }

    public ConfirmCancelDialog(@NonNull Context context, boolean cancelable,
                               @Nullable DialogInterface.OnCancelListener cancelListener, String cancelBtnContent,
                               String confirmBtnContent, String descriptionContent) {
        // onCreate calls setCancelable(false), so the cancelable value passed here holds only
        // until the dialog is first created.
        super(context, cancelable, cancelListener);
        this.cancelBtnContent = cancelBtnContent;
        this.confirmBtnContent = confirmBtnContent;
        this.descriptionContent = descriptionContent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm_cancel);

        ConstraintLayout layout = findViewById(R.id.dialog_content);
        // Integer division runs before the multiply: on a 2340 x 1080 screen the panel is 2340 / 3
        // = 780 px wide, and 1080 / 7 = 154, times 3 = 462 px high.
        int width = BaseApplication.getScreenWidthInPx() / 3;
        int height = BaseApplication.getScreenHeightInPx() / 7 * 3;
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindView();
    }

    private void bindView() {
        btn_dialogCancel = findViewById(R.id.btn_dialog_cancel);
        btn_dialogConfirm = findViewById(R.id.btn_dialog_confirm);
        tv_descriptionContent = findViewById(R.id.tv_description_content);

        // This runs from onCreate, which happens once, so changing the string fields after the
        // dialog is first shown does not update the views.
        btn_dialogCancel.setText(cancelBtnContent);
        btn_dialogConfirm.setText(confirmBtnContent);
        tv_descriptionContent.setText(descriptionContent);

        btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Implemented by the caller. Neither method receives the dialog, so the caller keeps its own
     * reference if it needs to dismiss it.
     */
    public interface OnClickDialogBtnListener {
        void onClickCancel();

        void onClickConfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is resized on every start, not only on creation. It covers the whole screen,
        // while the panel sized in onCreate stays a third of the width.
        setDialogPosAndSize();
    }

    @Override
    public void show() {
        // The window stays non-focusable while super.show() attaches it and the system UI flags
        // are set on the decor view. The flag is cleared afterwards so the dialog can take focus
        // again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * 隐藏虚拟按键，并且全屏显示
     */
    private void fullScreenImmersive(View view) {
        // Below KitKat no flags are set and the system bars keep their current state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 为了满足安卓4.4以上
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void setDialogPosAndSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = BaseApplication.getScreenHeightInPx();
        layoutParams.width = BaseApplication.getScreenWidthInPx();
        // Alpha 1 keeps the whole window fully opaque.
        layoutParams.alpha = 1;
        window.setAttributes(layoutParams);
    }

    public void SetOnClickDialogBtnListener(ConfirmCancelDialog.OnClickDialogBtnListener listener) {
        onClickDialogBtnListener = listener;
    }
}
