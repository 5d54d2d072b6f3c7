/*
 * Shows a welcome notice after login with the current user's icon and a greeting built from the
 * given display name. The window is pinned near the top centre and sized from the screen
 * dimensions. Neither back presses nor outside touches close it, so the caller must dismiss it.
 * show() adds the window without focus and applies immersive full screen before making it
 * focusable again.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.model.UserManager;

public class LoginTipDialog extends Dialog {
    String displayName;
    int loginType;

    public LoginTipDialog(@NonNull Context context, String displayName, int loginType) {
        super(context, R.style.loading_dialog);
        this.displayName = displayName;
        this.loginType = loginType;
    }

    public LoginTipDialog(@NonNull Context context, int themeResId, String displayName, int loginType) {
        super(context, themeResId);
        this.displayName = displayName;
        this.loginType = loginType;
    }

    /**
     * The cancelable value given here is overridden once onCreate runs setCancelable(false); the
     * cancel listener is still registered.
     */
    public LoginTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, String displayName, int loginType) {
        super(context, cancelable, cancelListener);
        this.displayName = displayName;
        this.loginType = loginType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold both views looked up below; the icon comes from UserManager's
        // current user, not from loginType, and the greeting is formatted through PGCore's main
        // activity.
        setContentView(R.layout.dialog_login_tip);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ((ImageView) findViewById(R.id.iv_login_type_icon)).setImageDrawable(UserManager.getInstance().getIconDrawableByUser(UserManager.getInstance().getCurrentUser()));

        ((TextView) findViewById(R.id.tv_user_display_name)).setText(PGCore.getInstance().getMainActivity().getString(R.string.welcome_user, displayName));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, once the window exists, so position and size hold each time the
        // dialog is shown.
        setDialogPosAndSize();
    }

    private  void setDialogPosAndSize(){
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = PGCore.getInstance().getScreenHeightInPx()/7;
        // Example on a 1920 by 1080 screen: height 1080/7 = 154 px; width 1920/10 = 192 (integer
        // division drops any remainder) times 4.5 = 864 px; y then moves it 70 px down from the
        // top.
        layoutParams.width = (int) (PGCore.getInstance().getScreenWidthInPx()/10*4.5);
        layoutParams.y = 70;
        window.setAttributes(layoutParams);

    }

    @Override
    public void show() {
        //先把dialog设置为不能获取焦点
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window is added while not focusable and becomes focusable only after the immersive
        // flags are set, so this order must be kept.
        super.show();
        //显示后在设置为全屏沉浸式
        fullScreenImmersive(getWindow().getDecorView());

        //最后把该窗口的焦点模式该回来,这样不会影响其他窗口
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Applies only on API 19 and later; with IMMERSIVE_STICKY a swipe shows the bars briefly and
     * they hide again.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

}
