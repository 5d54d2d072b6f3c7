/*
 * Singleton that tracks the fragments in UserCenterActivity's content container, like the login
 * variant but without back button callbacks. The root fragment is not added to the FragmentManager
 * back stack and later ones are. Back pops both stacks or, at the root, finishes the activity
 * through PGCore. updateUserInfo relays to the activity passed to init, which must be called
 * first.
 */
package com.evvavik.login.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvavik.PGCore;
import com.evvavik.R;

import java.util.Stack;

public class PGUserFragmentCenter {

    public static final String TAG = "---PGUserFragmentCenter";

    UserCenterActivity activity;
    FragmentManager fragmentManager;
    Stack<Fragment> fragmentStack;
    Fragment currentFragment;

    private static final PGUserFragmentCenter ourInstance = new PGUserFragmentCenter();

    public static PGUserFragmentCenter getInstance() {
        return ourInstance;
    }

    private PGUserFragmentCenter() {

    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public Fragment getCurrentFragment() {
        // On an empty stack, peek throws EmptyStackException.
        return fragmentStack.peek();
    }

    public void init(UserCenterActivity activity, FragmentManager fm) {
        this.activity = activity;
        this.fragmentManager = fm;
        fragmentStack = new Stack<>();
    }

    public void switchFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // 第一个参数是 布局的ID，第二个是当前的Fragment
        ft.replace(R.id.fl_user_center_content, fragment);

        // 是否使用优化
        ft.setReorderingAllowed(true);
        fragmentStack.add(fragment);
        // The root is not recorded, so popping the whole back stack always lands on it.
        if (fragmentStack.size() != 1) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void updateUserInfo() {
        activity.updateUserInfo();
    }

    public void backFragment() {
        if (fragmentStack.size() <= 0)
            return;

        // stack size only one, finish activity
        if (fragmentStack.size() == 1) {
            // With only the root left, the stack is cleared and PGCore closes the user center.
            onDestroy();
            PGCore.getInstance().finishUserCenterActivity();
            return;
        }

        fragmentStack.pop();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    public void onDestroy() {
        fragmentStack.clear();
    }

    // keeps only the first fragment, dropping the rest of both stacks
    public void KeepOneFragmentStack() {
        // With 3 entries, extraBackStack is 2, so two pops leave the root. The inclusive pop with
        // a null name removes every back stack entry, restoring the root in the container. On an
        // empty stack, extraBackStack is -1 and the loop does not run.
        int stackCount = fragmentStack.size();
        int extraBackStack = stackCount-1;
        for (int i=0; i<extraBackStack; i++) {
            fragmentStack.pop();
        }
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
