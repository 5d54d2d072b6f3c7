/*
 * Shows the account last used to log in as a tappable header with a login button, and lets the
 * user pick, delete or add accounts from a popup list laid over that header. The chosen account
 * lives in displayedHeaderUser. Row taps and deletions change it, and the login button acts on it,
 * either re-checking its token through PGCore or starting third-party login through LoginManager.
 * Opening the popup hides the login controls, and every dismissal goes through onPopupDismiss,
 * which restores them. Removing the last account clears the fragment stack and opens phone number
 * input.
 */
package com.evvavik.login.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.LoginManager;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.PGLoginFragmentCenter;
import com.evvavik.login.ui.adapter.UserListAdapter;
import com.evvavik.util.PGCommonUtil;

import java.util.ArrayList;

public class UserListFragment extends Fragment {

    public static final String TAG = "---UserListFragment";

    //<editor-fold desc="控件">
    ConstraintLayout cl_userListHeader;
    TextView tv_displayName;
    TextView tv_lastLoginTime;
    ImageView iv_icon;
    ImageView iv_oftenLabel;
    Button btn_login;
    TextView tv_otherAccountLogin;
    PopupWindow popupWindow;
    View popupWindowView;
    Group group_popupWindowBtn;
    Button btn_deleteFinish;
    RecyclerView recyclerView;

    //</editor-fold>

    UserListAdapter userListAdapter;
    /**
     * Read once when the fragment object is created. Adapter positions from row taps and delete
     * taps index into this list, and deletions remove from it directly.
     */
    ArrayList<User> historicalUsers = UserManager.getInstance().getAllHistoricalUsers();
    /**
     * While true, row taps are ignored and rows show delete icons. The delete-record button sets
     * it, and every popup dismissal clears it through onClickDeleteFinish.
     */
    boolean deleteMode;

    /**
     * 当前 header 显示的用户
     */
    User displayedHeaderUser = UserManager.getInstance().getLastLoginUser();


    public static UserListFragment newInstance() {
        return new UserListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        // bindView must run first, because setUserListHeader and the popup setup write into the
        // views it looks up.
        bindView(view);
        setUserListHeader(displayedHeaderUser);
        initPopupWindow();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A popup still open when the screen goes is closed with it, which also saves deletions.
        popupWindow.dismiss();
        super.onDestroyView();
    }

    private void bindView(View view) {
        cl_userListHeader = view.findViewById(R.id.cl_user_list_header);
        btn_login = view.findViewById(R.id.btn_login);
        tv_otherAccountLogin = view.findViewById(R.id.tv_other_account_login);
        tv_displayName = view.findViewById(R.id.tv_display_name);
        tv_lastLoginTime = view.findViewById(R.id.tv_last_login_time);
        iv_icon = view.findViewById(R.id.iv_icon);
        iv_oftenLabel = view.findViewById(R.id.iv_often_label);

        cl_userListHeader.setOnClickListener(v -> onClickUserListHeader(v));
        btn_login.setOnClickListener(v -> onClickLogin(v));
        tv_otherAccountLogin.setOnClickListener(v -> onClickOtherLogin(v));
    }

    /**
     * 根据给定的用户信息设置 header
     */
    private void setUserListHeader(User user) {
        // The user must be non-null. The second line is the last_login_time format string filled
        // with a relative time that PGCommonUtil derives from the stored timestamp.
        tv_displayName.setText(user.getDisplayName());
        String format = String.format(requireActivity().getString(R.string.last_login_time), PGCommonUtil.getHowLongSinceLastTime(user.getLastLoginTimestamp(), requireActivity()));
        tv_lastLoginTime.setText(format);

        iv_icon.setImageDrawable(UserManager.getInstance().getIconDrawableByUser(user));
        // 设置 常用 标签
        if (UserManager.getInstance().getOftenLoginUser() == user) {
            // The often label shows only when the often-login user is this very object, since the
            // check compares references rather than contents.
            iv_oftenLabel.setVisibility(View.VISIBLE);
        } else {
            iv_oftenLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化 popup window
     */
    private void initPopupWindow() {
        // The popup view and its adapter are built once per view creation. Item taps and delete
        // taps come back here with adapter positions.
        popupWindowView = View.inflate(getActivity(), R.layout.popwindow_user_list, null);
        Button btn_addNewAccount = popupWindowView.findViewById(R.id.btn_add_new_account);
        Button btn_deleteRecord = popupWindowView.findViewById(R.id.btn_delete_record);
        group_popupWindowBtn = popupWindowView.findViewById(R.id.group_popup_window_btn);
        btn_deleteFinish = popupWindowView.findViewById(R.id.btn_delete_finish);

        btn_addNewAccount.setOnClickListener(v -> onClickAddNewAccount(v));
        btn_deleteRecord.setOnClickListener(v -> onClickDeleteRecord(v));
        btn_deleteFinish.setOnClickListener(v -> onClickDeleteFinish(v));

        recyclerView = popupWindowView.findViewById(R.id.rv_user_select_list);

        userListAdapter = new UserListAdapter(UserManager.getInstance().getAllHistoricalUsers(), getActivity());
        userListAdapter.setOnClickItemListener((v, position) -> onClickUserItem(v, position));
        userListAdapter.setOnClickItemDeleteListener((v, position) -> onClickItemDelete(v, position));
        recyclerView.setAdapter(userListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The width is MATCH_PARENT here, but onClickUserListHeader narrows it to the header's
        // width before each show.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(true);

        // Every way the popup closes (row tap, outside tap, last-user delete, add account, the
        // screen closing) passes through here. That restores the header and buttons, leaves
        // delete mode and saves users.
        popupWindow.setOnDismissListener(() -> onPopupDismiss());
    }

    /**
     * 设置弹出的 recycler view 大小并对齐 header
     *
     * @param headerView header
     */
    private void setRecyclerViewItemRect(View headerView) {
        // At most three rows are visible before the list scrolls, because the height is
        // min(userNum, 3) times the header height. With a 120 px header, 2 users give 240 px, 5
        // users give 360 px, and 0 users give 0.
        int userNum = UserManager.getInstance().getAllHistoricalUsers().size();
        int recyclerViewHeight;
        if (userNum < 3) {
            recyclerViewHeight = userNum * headerView.getHeight();
        } else {
            recyclerViewHeight = headerView.getHeight() * 3;
        }

        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(headerView.getWidth(), recyclerViewHeight));
        // Each row is sized like the header so the list lines up with it, and delete icons start
        // hidden on every open.
        userListAdapter.setLayoutParams(new ConstraintLayout.LayoutParams(headerView.getWidth(), headerView.getHeight()));
        userListAdapter.setShowDeleteIcon(false);
    }


    private void onClickUserListHeader(View v) {
        // Login controls stay hidden while the popup is open; onPopupDismiss shows them again.
        hideOtherBtn();
        popupWindow.setWidth(v.getWidth());// 设置 popupwindow 的宽度
        // 设置滚动列表的子项宽高
        setRecyclerViewItemRect(v);
        // Rebinds every row so the new row size and the hidden delete icons take effect.
        userListAdapter.notifyDataSetChanged();
        // 向上偏移本控件的高度, 使 popup window 从 header 的位置开始显示
        popupWindow.showAsDropDown(v, 0, -v.getHeight());
    }

    /**
     * 当 popup window dismiss 时回调
     */
    private void onPopupDismiss() {
        // The header is redrawn because a deletion may have replaced displayedHeaderUser.
        setUserListHeader(displayedHeaderUser);
        showOtherBtn();
        // Passing null is fine because onClickDeleteFinish never reads its view argument.
        onClickDeleteFinish(null);
    }

    private void showOtherBtn() {
        btn_login.setVisibility(View.VISIBLE);
        tv_otherAccountLogin.setVisibility(View.VISIBLE);
    }

    private void hideOtherBtn() {
        btn_login.setVisibility(View.INVISIBLE);
        tv_otherAccountLogin.setVisibility(View.INVISIBLE);
    }

    ///////////////  popup window 回调  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void onClickUserItem(View userItemView, int position) {
        // In delete mode a row tap selects nothing; only a row's delete icon acts.
        if (deleteMode) {
            return ;
        }
        // 设置当前 header 显示的用户
        displayedHeaderUser = historicalUsers.get(position);
        setUserListHeader(displayedHeaderUser);
        // Dismissing runs onPopupDismiss, which redraws the header with the user just chosen.
        popupWindow.dismiss();
    }

    private void onClickDeleteRecord(View v) {
        // Swaps the add/delete button group for the finish button and shows delete icons on every
        // row. onClickDeleteFinish reverses each of these steps.
        deleteMode = true;
        group_popupWindowBtn.setVisibility(View.INVISIBLE);
        btn_deleteFinish.setVisibility(View.VISIBLE);
        userListAdapter.setShowDeleteIcon(true);
        userListAdapter.notifyDataSetChanged();
    }

    private void onClickItemDelete(View v, int position) {
        // 展示确认弹窗, 让用户确认
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(requireActivity(), getString(R.string.cancel),
                getString(R.string.confirm_delete), getString(R.string.confirm_delete_tip));
        // The list changes only on confirm, while cancel just closes the dialog. position is the
        // adapter position captured when the icon was tapped.
        dialog.SetOnClickDialogBtnListener(new ConfirmCancelDialog.OnClickDialogBtnListener() {
            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void onClickConfirm() {
                // 1.移除列表内该 item
                // 2.如果移除的 user 是 displayedHeaderUser, 则使用常用用户覆盖 displayedHeaderUser 并刷新 header
                // 3.如果最后一个用户也被删除,则跳转到输入手机号界面
                Log.e(TAG, "onClickConfirm: " + position);
                // Three cases follow: the only remaining user, the user shown in the header, and
                // any other user.
                User removedUser = historicalUsers.get(position);
                if (historicalUsers.size() == 1) {
                    Log.e(TAG, "onClickConfirm: 1111111111111111111111111");
                    historicalUsers.remove(position);
                    // Dismissing the popup runs onPopupDismiss, which calls saveAllUser, before
                    // the stack is cleared and phone input opens.
                    popupWindow.dismiss();
                    dialog.dismiss();
                    PGLoginFragmentCenter.getInstance().clearFragmentStack();
                    goToInputPhoneFragment();
                } else // 如果不是最后一个用户而且是当前显示的用户，直接删除 item ，再通知adapter 删除
                    if (removedUser == displayedHeaderUser) {
                        historicalUsers.remove(position);
                        // The header falls back to the often-login user once its own user is gone.
                        displayedHeaderUser = UserManager.getInstance().getOftenLoginUser();
                        setUserListHeader(displayedHeaderUser);
                        userListAdapter.notifyItemRemoved(position);
                        // Rows after the removed one are rebound with their shifted positions.
                        // With 4 users and position 1 removed, 3 remain, so rows 1 and 2 refresh
                        // (count 3 - 1 = 2).
                        userListAdapter.notifyItemRangeChanged(position, historicalUsers.size() - position);

                        dialog.dismiss();
                    } else {// 如果移除的 user 不是 displayedHeaderUser, 则不覆盖, 只通知 adapter 删除
                        historicalUsers.remove(position);

                        userListAdapter.notifyItemRemoved(position);
                        userListAdapter.notifyItemRangeChanged(position, historicalUsers.size() - position);

                        dialog.dismiss();
                    }

            }
        });
        dialog.show();
    }

    private void onClickAddNewAccount(View v) {
        // Dismissing first runs onPopupDismiss, which saves users, and then phone input opens.
        popupWindow.dismiss();
        goToInputPhoneFragment();
    }

    ////////////////////// 回调 end //////////////////////////////////////////////////////

    private void onClickLogin(View v) {
        // 1. 手机登录, 向服务器校验 token
        if (displayedHeaderUser.getLoginType() == 1) {
            // Login type 1 re-checks the stored token with the server. Any other type hands off to
            // LoginManager with the user's open id.
            PGCore.getInstance().checkToken(requireActivity(), displayedHeaderUser, new PGCore.CheckTokenCallback() {
                @Override
                public void onCheckSuccess(String token, String info) {
                    // On success the user gets the new token, one more login and the current time,
                    // and becomes the current user. The login activity closes before listeners
                    // hear of the login.
                    displayedHeaderUser.setToken(token);
                    displayedHeaderUser.setLoginNum(displayedHeaderUser.getLoginNum() + 1);
                    // 设置登录时间
                    displayedHeaderUser.setLastLoginTimestamp(PGCommonUtil.getLocalTimestamp());
                    // 把当前用户设置给全局管理类
                    UserManager.getInstance().SetCurrentUser(displayedHeaderUser);
                    PGCore.getInstance().finishLoginActivity();
                    PGCore.getInstance().notifyLogin(UserManager.getInstance().getCurrentUser(), info);
                }

                @Override
                public void onCheckFail(int code, String error) {
                    // On failure the stored account is not used, and phone input opens after a
                    // toast.
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), PGCore.getInstance().getLoginActivity().getString(R.string.account_info_invalid_relogin));
                    PGLoginFragmentCenter.getInstance().switchFragment(InputPhoneFragment.newInstance());
                }
            });
        } else {
            // 2. 第三方认证, 拉取对应的第三方登陆页面
            LoginManager.getInstance().startLogin(displayedHeaderUser.getLoginType(), 3, displayedHeaderUser.getOpenId());
        }
    }

    private void onClickOtherLogin(View v) {
        goToInputPhoneFragment();
    }

    private void onClickDeleteFinish(View v) {
        // Restores the add/delete buttons, hides delete icons and then persists all users, so
        // deletions made in delete mode are written here.
        group_popupWindowBtn.setVisibility(View.VISIBLE);
        btn_deleteFinish.setVisibility(View.INVISIBLE);
        deleteMode = false;
        userListAdapter.setShowDeleteIcon(false);
        userListAdapter.notifyDataSetChanged();

        UserManager.getInstance().saveAllUser();
    }

    /**
     * 跳转到输入手机号界面
     */
    private void goToInputPhoneFragment() {
        PGLoginFragmentCenter.getInstance().switchFragment(InputPhoneFragment.newInstance());
    }


}
