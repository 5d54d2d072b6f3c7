/*
 * Shows a fixed exit confirmation dialog from the dialog_exit layout, centred and sized to a
 * fraction of the screen. Back press and outside touch cannot cancel it. The cancel button
 * dismisses it, and the confirm button calls PGCore's exitGame without dismissing. show() uses the
 * same unfocusable-then-immersive sequence as the confirm dialog to keep the screen full screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.evvavik.PGCore;
import com.evvavik.R;

public class ExitDialog extends Dialog {

    Button btn_dialogExitCancel;
    Button btn_dialogExitConfirm;

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.DialogExit);
    }

    public ExitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ExitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindView();
    }

    private void bindView() {
        btn_dialogExitCancel = findViewById(R.id.btn_dialog_exit_cancel);
        btn_dialogExitConfirm = findViewById(R.id.btn_dialog_exit_confirm);

        btn_dialogExitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only path in this class that closes the dialog.
                dismiss();
            }
        });

        btn_dialogExitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PGCore.getInstance().exitGame();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, so the size is reset every time the dialog is shown.
        setDialogPosAndSize();
    }

    private void setDialogPosAndSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Divides before multiplying: on a 1920x1080 screen the window is 1080 / 9 = 120, times 5
        // = 600 px tall and 1920 / 3 = 640 px wide.
        layoutParams.height = PGCore.getInstance().getScreenHeightInPx() / 9 * 5;
        layoutParams.width = PGCore.getInstance().getScreenWidthInPx() / 3;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        //设置窗口不能获取焦点
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // The immersive flags go onto the decor view after super.show() has attached the window,
        // while it still cannot take focus.
        fullScreenImmersive(getWindow().getDecorView());
        //恢复窗口可以获取焦点
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The KITKAT check guards IMMERSIVE_STICKY, which older platforms lack.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }
}
