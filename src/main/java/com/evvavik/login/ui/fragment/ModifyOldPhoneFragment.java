/*
 * First step of changing the account phone: proves the user holds the number already stored on the
 * current user. A code goes to the user's own area code and phone, the entered code is checked
 * through PGCore.checkVerifyCode, and on success the returned token is stored on the current user
 * and saved before ModifyNewPhoneFragment takes over. The send label and isCountdown gate
 * resending for 60 seconds, as in the new-phone step.
 */
package com.evvavik.login.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.PGUserFragmentCenter;
import com.evvavik.util.PGCommonUtil;

public class ModifyOldPhoneFragment extends Fragment {
    public static final String TAG = "---ModifyPhoneFragment";
    /**
     * Last whole-second value shown; written only by onTick.
     */
    int remainingTime;
    EditText et_oldPhoneVerifyCode;
    TextView tv_encounterProblem;
    TextView tv_sendCode;
    Button btn_nextStep;
    long countdownTime = 60000;
    CountDownTimer countDownTimer;
    /**
     * Guards startCountdown and onFinish; onDestroy clears it.
     */
    boolean isCountdown;

    public static ModifyOldPhoneFragment newInstance() {
        return new ModifyOldPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_old_phone, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        et_oldPhoneVerifyCode = view.findViewById(R.id.et_modify_old_phone_verify_code);
        tv_encounterProblem = view.findViewById(R.id.tv_modify_old_encounter_problem);
        tv_sendCode = view.findViewById(R.id.tv_modify_old_send_code);
        btn_nextStep = view.findViewById(R.id.btn_modify_old_next_step);
        TextView et_oldPhone = view.findViewById(R.id.et_modify_old_phone);
        // The phone field shows the current user's display name, not the value from getPhone().
        et_oldPhone.setText(UserManager.getInstance().getCurrentUser().getDisplayName());

        tv_encounterProblem.setOnClickListener(v -> onClickEncounterProblem(v));
        btn_nextStep.setOnClickListener(v -> onClickNextStep(v));
        tv_sendCode.setOnClickListener(v -> onClickSendVerifyCode(v));
    }

    private void onClickNextStep(View v) {
        String verifyCode = et_oldPhoneVerifyCode.getText().toString();

        // Local format check only; nothing is sent when it fails.
        if (!PGCommonUtil.CheckVerifyCode(verifyCode)) {
            PGCommonUtil.showToast(requireActivity(), getString(R.string.verify_code_error));
            return;
        }

        String phone = UserManager.getInstance().getCurrentUser().getPhone();
        // The answer may come after this screen is gone, so it uses the activity of the request.
        Activity activity = requireActivity();
        // The entered code goes in as both the second and fourth argument, with the stored phone
        // between them.
        PGCore.getInstance().checkVerifyCode(activity, verifyCode, phone, verifyCode,
                new PGCore.CheckVerifyCodeCallback() {
                    @Override
                    public void onCheckSuccess(String token, String data) {
                        PGCommonUtil.showToast(activity, activity.getString(R.string.verify_success));
                        // The new token replaces the old one and is saved before the switch; the
                        // next step hands this same current-user object to requestModifyPhone.
                        UserManager.getInstance().getCurrentUser().setToken(token);
                        UserManager.getInstance().saveAllUser();
                        PGUserFragmentCenter.getInstance().switchFragment(ModifyNewPhoneFragment.newInstance());

                    }

                    @Override
                    public void onCheckFail(int code, String message) {
                        PGCommonUtil.showToast(activity, message);
                        // Clears only the code so the user can type it again.
                        et_oldPhoneVerifyCode.setText("");
                    }
                }

        );

    }


    private void onClickSendVerifyCode(View v) {
        // The label holds seconds during the countdown, so taps do nothing until SwitchToResend
        // puts back the send text.
        if ("发送验证码".contentEquals(tv_sendCode.getText())) {
            User currentUser = UserManager.getInstance().getCurrentUser();
            Activity activity = requireActivity();
            // Unlike the new-phone step, the area code comes from the stored user instead of a
            // fixed +86.
            PGCore.getInstance().requestVerifyCode(activity, currentUser.getAreaCode(), currentUser.getPhone(), new PGCore.RequestVerifyCodeCallback() {
                @Override
                public void onRequestSuccess() {
                    PGCommonUtil.showToast(activity, activity.getString(R.string.has_send_verify_code));
                    // The countdown runs only while this screen is still shown.
                    if (isAdded()) {
                        startCountdown();
                    }

                }

                @Override
                public void onRequestFail(int code, String message) {
                    PGCommonUtil.showToast(activity, message);

                }
            });
        }
    }


    private void onClickEncounterProblem(View v) {
        PGUserFragmentCenter.getInstance().switchFragment(MoreInfoFragment.newInstance(getString(R.string.qq_info)));
    }


    private void startCountdown() {
        // One timer at a time; a repeat call while counting does nothing.
        if (isCountdown) {
            return;
        }

        switchToCountdown();

        countDownTimer = new CountDownTimer(countdownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 30400 ms left gives 30 + 1 = 31, and since the sum is at least 1 the
                // label never reads 0s before onFinish.
                remainingTime = (int) (millisUntilFinished / 1000 + 1);
                tv_sendCode.setText(String.format(" %ds ", remainingTime));
            }

            @Override
            public void onFinish() {
                // onDestroy cancels the timer and clears the flag, so the views stay untouched.
                if (!isCountdown) {
                    return;
                }
                isCountdown = false;
                SwitchToResend();
            }
        };

        // Raised before start so onFinish and later calls see the running state.
        isCountdown = true;
        countDownTimer.start();
    }

    private void SwitchToResend() {
        tv_sendCode.setText(getString(R.string.send_verify_code));
        tv_sendCode.setTextColor(getActivity().getResources().getColor(R.color.evmenex_red));
        tv_sendCode.setBackground(getActivity().getResources().getDrawable(R.color.white));
    }

    private void switchToCountdown() {
        // Shows the full 60 seconds until the first onTick rewrites it.
        tv_sendCode.setText(" 60s ");
        tv_sendCode.setTextColor(getActivity().getResources().getColor(R.color.common_font_color));
        tv_sendCode.setBackground(getActivity().getResources().getDrawable(R.drawable.countdown_shape));
    }


    @Override
    public void onDestroy() {
        // Cleared before cancel so a late onFinish leaves the views alone.
        isCountdown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
