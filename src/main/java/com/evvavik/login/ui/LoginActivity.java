/*
 * Hosts the login fragments inside a centred window sized relative to the screen. On create it
 * wires PGLoginFragmentCenter with this activity's fragment manager and a callback that shows or
 * hides the back button. It then registers itself with PGCore and opens the first fragment named
 * by the "fragment" extra. The back button defers to the fragment center's stack. The close button
 * records in PGCore whether a user ended up logged in, then finishes.
 */
package com.evvavik.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.base.BaseActivity;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.fragment.InputPhoneFragment;
import com.evvavik.login.ui.fragment.UserListFragment;
import com.evvavik.util.PGCommonUtil;

public class LoginActivity extends BaseActivity {

    public static final String TAG = "---LoginActivity";

    ImageButton ib_back;
    ImageButton ib_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        bindView();
        // Must run before any switchFragment call, because init creates the stack and stores the
        // manager and callback that switchFragment uses.
        initFragmentCenter();
        PGCore.getInstance().setLoginActivity(this);

        // Callers must supply the "fragment" extra as a class name. A value matching neither
        // fragment leaves the content area empty.
        String fragment = getIntent().getStringExtra("fragment");
        if (fragment.equals(InputPhoneFragment.class.getName())) {
            PGLoginFragmentCenter.getInstance().switchFragment(InputPhoneFragment.newInstance());
        } else if (fragment.equals(UserListFragment.class.getName())) {
            PGLoginFragmentCenter.getInstance().switchFragment(UserListFragment.newInstance());
        }

        // window size is set once here, relative to the screen
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        // For a 1080x1920 screen, height is 1080/3*2=720 and width is 1920/7*3=274*3=822, because
        // division truncates first.
        attr.height = PGCore.getInstance().getScreenHeightInPx() / 3 * 2;
        attr.width = PGCore.getInstance().getScreenWidthInPx() / 7 * 3;
        attr.x = 0;
        getWindow().setAttributes(attr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The center is a singleton that outlives this activity. Clearing its stack keeps stale
        // fragments out of the next LoginActivity.
        PGLoginFragmentCenter.getInstance().onDestroy();
    }

    private void initFragmentCenter() {
        PGLoginFragmentCenter.getInstance().init(this,
                getSupportFragmentManager(),
                new PGLoginFragmentCenter.ControlBackBtnCallback() {
            @Override
            public void showBackBtn() {
                ShowBackBtn();
            }

            @Override
            public void hideBackBtn() {
                HideBackBtn();
            }
        });
    }

    private void bindView() {
        ib_back = findViewById(R.id.ib_back);
        ib_close = findViewById(R.id.ib_close);
    }

    public void onClickBack(View view) {
        Log.e(TAG, "onClickBack");
        // At the root fragment, backFragment finishes this activity through PGCore instead of
        // popping.
        PGLoginFragmentCenter.getInstance().backFragment();
    }

    public void onClickClose(View view) {
        Log.e(TAG, "onClickClose");
        finishActivity();
    }

    public void HideBackBtn() {
        ib_back.setVisibility(View.INVISIBLE);
    }

    public void ShowBackBtn() {
        ib_back.setVisibility(View.VISIBLE);
    }

    public void finishActivity() {
        // The stage is chosen by whether UserManager holds a current user at the moment of
        // closing.
        if (UserManager.getInstance().getCurrentUser() != null) {
            PGCore.getInstance().setCurrentStage(PGCore.LOGGED_IN_STAGE);
        } else {
            PGCore.getInstance().setCurrentStage(PGCore.NOT_LOGGED_IN_STAGE);
        }
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PGCommonUtil.hideSystemUI(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so navigation only happens through the on-screen
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
