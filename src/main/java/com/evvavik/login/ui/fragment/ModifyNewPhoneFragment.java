/*
 * Second step of changing the account phone: takes a new number checked against a fixed +86 area
 * code and a code sent to it. On approval it writes the number into the current user, saves all
 * users and moves to a success page. The send label doubles as state: sending works only while it
 * shows the literal compared in onClickSendVerifyCode, startCountdown replaces that text for 60
 * seconds, and SwitchToResend restores it from R.string.send_verify_code. The timer callbacks and
 * onDestroy share isCountdown and countDownTimer.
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

public class ModifyNewPhoneFragment extends Fragment {
    public static final String TAG = "---ModifyPhoneFragment";
    int remainingTime;
    EditText et_newPhoneVerifyCode;
    TextView tv_encounterProblem;
    TextView tv_sendCode;
    EditText et_modifyNewPhone;
    Button btn_nextStep;
    /**
     * Countdown length in milliseconds, 60 s, matching the label set by switchToCountdown.
     */
    long countdownTime = 60000;
    CountDownTimer countDownTimer;
    /**
     * True from timer start until onFinish or onDestroy; it blocks a second timer and tells
     * onFinish whether the views may still be touched.
     */
    boolean isCountdown;

    /**
     * Written by both click handlers; the modify-success callback reads this field when it runs,
     * not the value that was checked.
     */
    String newPhone;

    public static ModifyNewPhoneFragment newInstance() {
        return new ModifyNewPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_new_phone, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        et_newPhoneVerifyCode = view.findViewById(R.id.et_modify_new_phone_verify_code);
        tv_encounterProblem = view.findViewById(R.id.tv_modify_new_encounter_problem);
        tv_sendCode = view.findViewById(R.id.tv_modify_new_send_code);
        btn_nextStep = view.findViewById(R.id.btn_modify_new_next_step);
        et_modifyNewPhone = view.findViewById(R.id.et_modify_new_phone);

        tv_encounterProblem.setOnClickListener(v -> onClickEncounterProblem(v));
        btn_nextStep.setOnClickListener(v -> onClickNextStep(v));
        tv_sendCode.setOnClickListener(v -> onClickSendVerifyCode(v));
    }

    private void onClickNextStep(View v) {
        newPhone = et_modifyNewPhone.getText().toString();
        if (!PGCommonUtil.checkPhone("+86", newPhone)) {
            PGCommonUtil.showToast(requireActivity(), getString(R.string.phone_error));
            return;
        }

        // Assumes a current user with a non-null phone; the same number as now is rejected before
        // any request.
        if (UserManager.getInstance().getCurrentUser().getPhone().equals(newPhone)) {
            PGCommonUtil.showToast(requireActivity(), getString(R.string.cannot_same_with_old_phone));
            return;
        }

        String verifyCode = et_newPhoneVerifyCode.getText().toString();

        // Local format check only; whether the code matches is left to requestModifyPhone.
        if (!PGCommonUtil.CheckVerifyCode(verifyCode)) {
            PGCommonUtil.showToast(requireActivity(), getString(R.string.verify_code_error));
            return;
        }

        User currentUser = UserManager.getInstance().getCurrentUser();
        // The answer may come after this screen is gone, so it uses the activity of the request.
        Activity activity = requireActivity();
        PGCore.getInstance().requestModifyPhone(activity, currentUser, "+86", newPhone, verifyCode,
                new PGCore.RequestModifyPhoneCallback() {
                    @Override
                    public void onModifySuccess() {
                        PGCommonUtil.showToast(activity, activity.getString(R.string.verify_success));
                        // Memory first, then the displayed user info, then disk, so both the saved
                        // record and the UI carry the new +86 number.
                        UserManager.getInstance().getCurrentUser().setAreaCode("+86");
                        UserManager.getInstance().getCurrentUser().setPhone(newPhone);
                        PGUserFragmentCenter.getInstance().updateUserInfo();
                        UserManager.getInstance().saveAllUser();
                        // Runs before switchFragment, so the success page is added to whatever
                        // stack KeepOneFragmentStack leaves.
                        PGUserFragmentCenter.getInstance().KeepOneFragmentStack();

                        PGUserFragmentCenter.getInstance().switchFragment(MoreInfoFragment.newInstance(activity.getString(R.string.modify_success)));
                    }

                    @Override
                    public void onModifyFail(int code, String message) {
                        PGCommonUtil.showToast(activity, message);
                        // Only the code is cleared; the typed number stays for another try.
                        et_newPhoneVerifyCode.setText("");
                    }
                }

        );

    }


    private void onClickSendVerifyCode(View v) {
        // Taps are ignored during the countdown, since the label then shows seconds instead of
        // this text.
        if ("发送验证码".contentEquals(tv_sendCode.getText())) {
            newPhone = et_modifyNewPhone.getText().toString();
            if (!PGCommonUtil.checkPhone("+86", newPhone)) {
                PGCommonUtil.showToast(requireActivity(), getString(R.string.phone_error));
                return;
            }

            if (UserManager.getInstance().getCurrentUser().getPhone().equals(newPhone)) {
                PGCommonUtil.showToast(requireActivity(), getString(R.string.cannot_same_with_old_phone));
                return;
            }

            Activity activity = requireActivity();
            PGCore.getInstance().requestVerifyCode(activity, "+86", newPhone, new PGCore.RequestVerifyCodeCallback() {
                @Override
                public void onRequestSuccess() {
                    PGCommonUtil.showToast(activity, activity.getString(R.string.has_send_verify_code));
                    // The countdown starts only once the server reports the code as sent, and
                    // only while this screen is still shown.
                    if (isAdded()) {
                        startCountdown();
                    }

                }

                @Override
                public void onRequestFail(int code, String message) {
                    // No countdown on failure, so the label keeps its send text and the user can
                    // retry at once.
                    PGCommonUtil.showToast(activity, message);

                }
            });
        }
    }


    private void onClickEncounterProblem(View v) {
        PGUserFragmentCenter.getInstance().switchFragment(MoreInfoFragment.newInstance(getString(R.string.qq_info)));
    }


    /**
     * Returns early if a timer is running, so repeated success callbacks cannot stack timers.
     */
    private void startCountdown() {
        if (isCountdown) {
            return;
        }

        switchToCountdown();

        countDownTimer = new CountDownTimer(countdownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59998 ms left gives 59 + 1 = 60, and 1500 ms gives 1
                // + 1 = 2.
                remainingTime = (int) (millisUntilFinished / 1000 + 1);
                tv_sendCode.setText(String.format(" %ds ", remainingTime));
            }

            @Override
            public void onFinish() {
                // onDestroy cancels the timer and clears the flag, so the view updates stop with
                // the fragment.
                if (!isCountdown) {
                    return;
                }
                isCountdown = false;
                SwitchToResend();
            }
        };

        // Set before start so a success callback arriving now hits the guard above.
        isCountdown = true;
        countDownTimer.start();
    }

    private void SwitchToResend() {
        // Restores the text that onClickSendVerifyCode compares, so resending works only if this
        // resource matches that literal.
        tv_sendCode.setText(getString(R.string.send_verify_code));
        tv_sendCode.setTextColor(getActivity().getResources().getColor(R.color.evmenex_red));
        tv_sendCode.setBackground(getActivity().getResources().getDrawable(R.color.white));
    }

    private void switchToCountdown() {
        tv_sendCode.setText(" 60s ");
        tv_sendCode.setTextColor(getActivity().getResources().getColor(R.color.common_font_color));
        tv_sendCode.setBackground(getActivity().getResources().getDrawable(R.drawable.countdown_shape));
    }


    @Override
    public void onDestroy() {
        // Cleared before cancel so onFinish, if it still runs, returns without touching the views.
        isCountdown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
