/*
 * Process-wide singleton that tracks the login fragments shown in LoginActivity's content
 * container. Each switch pushes onto its own Stack and replaces the container. The first fragment
 * is not added to the FragmentManager back stack and later ones are, so the Stack holds one more
 * entry than the back stack. The back button is hidden whenever only the root remains. init must
 * be called first, because it creates the stack.
 */
package com.evvavik.login.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.ui.fragment.LoginTipDialog;

import java.util.Stack;

public class PGLoginFragmentCenter {

    public static final String TAG = "---PGLoginFragmentCenter";

    LoginActivity activity;
    FragmentManager fragmentManager;
    Stack<Fragment> fragmentStack;
    Fragment currentFragment;

    ControlBackBtnCallback controlBackBtnCallback;

    private static final PGLoginFragmentCenter ourInstance = new PGLoginFragmentCenter();

    public static PGLoginFragmentCenter getInstance() {
        return ourInstance;
    }

    private PGLoginFragmentCenter() {

    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public Fragment getCurrentFragment() {
        // Reads this class's own stack, not the FragmentManager. On an empty stack, peek throws
        // EmptyStackException.
        return fragmentStack.peek();
    }

    public void init(LoginActivity activity, FragmentManager fm, ControlBackBtnCallback controlBackBtnCallback) {
        this.activity = activity;
        this.fragmentManager = fm;
        this.controlBackBtnCallback = controlBackBtnCallback;
        // Each init replaces the stack, which drops any entries left from an earlier
        // LoginActivity.
        fragmentStack = new Stack<>();
    }

    public void switchFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // 第一个参数是 布局的ID，第二个是当前的Fragment
        ft.replace(R.id.ll_content, fragment);

        // 是否使用优化
        ft.setReorderingAllowed(true);

        fragmentStack.add(fragment);

        // On the first switch the size is 1, so back is hidden and no back stack entry is made. On
        // the second switch the size is 2, back is shown, and the transaction is recorded so
        // popping restores the first fragment.
        if (fragmentStack.size() == 1) {
            controlBackBtnCallback.hideBackBtn();
        } else {
            controlBackBtnCallback.showBackBtn();
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    public void backFragment() {
        if (fragmentStack.size() <= 0)
            return;

        // stack size only one, finish activity
        if (fragmentStack.size() == 1) {
            // The stack is cleared before PGCore finishes the login activity, so a back press at
            // the root closes the whole login flow.
            onDestroy();
            PGCore.getInstance().finishLoginActivity();
            return;
        }

        fragmentStack.pop();
        // The button follows the new size: going from 3 to 2 keeps back visible, and going from 2
        // to 1 hides it.
        if (fragmentStack.size() == 1) {
            controlBackBtnCallback.hideBackBtn();
        } else {
            controlBackBtnCallback.showBackBtn();
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pops synchronously, so the previous fragment is back in the container before this
            // method returns.
            fragmentManager.popBackStackImmediate();
        }
    }

    public void onDestroy() {
        fragmentStack.clear();
    }

    public void clearFragmentStack() {
        fragmentStack.clear();
    }

    public interface ControlBackBtnCallback {
        void showBackBtn();
        void hideBackBtn();
    }

    LoginTipDialog loginTipDialog;

    public void showLoginTipDialog(String displayName, int loginType) {
        // The dialog is built on the main activity rather than LoginActivity. A new call replaces
        // the stored reference.
        loginTipDialog = new LoginTipDialog(PGCore.getInstance().getMainActivity(), displayName, loginType);
        loginTipDialog.show();
    }

    public void dismissLoginTipDialog() {
        // Does nothing if no dialog was ever shown.
        if (loginTipDialog != null) {
            loginTipDialog.dismiss();
        }
    }
}
