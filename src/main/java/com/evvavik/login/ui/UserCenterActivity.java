/*
 * Shows the logged-in user's name and icon above a fragment area managed by PGUserFragmentCenter,
 * starting at the button list fragment. The user is read from UserManager once at creation and
 * must be non-null. Switching account clears the current user, opens LoginActivity at the user
 * list, notifies PGCore of logout, and closes this screen. The hardware back key is swallowed, so
 * the on-screen back button drives fragment navigation.
 */
package com.evvavik.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.base.BaseActivity;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.fragment.UserCenterBtnListFragment;
import com.evvavik.login.ui.fragment.UserListFragment;
import com.evvavik.util.PGCommonUtil;

public class UserCenterActivity extends BaseActivity {

    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_center);

        PGCore.getInstance().setUserCenterActivity(this);
        // This is a snapshot: later changes to UserManager's current user are not seen by this
        // activity.
        currentUser = UserManager.getInstance().getCurrentUser();

        initView();
        // init must come before switchFragment, because it creates the stack. The button list
        // becomes the root and gets no back stack entry.
        PGUserFragmentCenter.getInstance().init(this, getSupportFragmentManager());
        PGUserFragmentCenter.getInstance().switchFragment(UserCenterBtnListFragment.newInstance());
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_user_center_user_name)).setText(currentUser.getDisplayName());

        ((ImageView) findViewById(R.id.iv_user_center_user_icon)).setImageDrawable(UserManager.getInstance().getIconDrawableByUser(currentUser));
        findViewById(R.id.btn_switch_account).setOnClickListener((view) -> onClickSwitchAccount(view));
        findViewById(R.id.ib_user_center_back).setOnClickListener((view) -> onClickBack(view));
    }

    private void onClickBack(View view) {
        // At the root fragment, this closes the whole user center through PGCore.
        PGUserFragmentCenter.getInstance().backFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onClickSwitchAccount(View view) {
        // The current user is cleared before LoginActivity starts, so the login screen opens with
        // nobody logged in. Logout is notified before this screen finishes.
        UserManager.getInstance().SetCurrentUser(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("fragment", UserListFragment.class.getName());
        startActivity(intent);
        PGCore.getInstance().notifyLogout();
        finish();
    }

    /**
     * Re-reads the name from the User captured in onCreate, so only changes made to that same
     * object appear.
     */
    public void updateUserInfo() {
        ((TextView)findViewById(R.id.tv_user_center_user_name)).setText(currentUser.getDisplayName());
    }

    public void finishActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PGCommonUtil.hideSystemUI(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // hide the system UI only when the window gains focus
        if (hasFocus) {
            // Regaining focus can bring the system bars back, so they are hidden again.
            PGCommonUtil.hideSystemUI(this);
        }
    }

}
