/*
 * Checks the SMS code for the phone number and area code passed in its arguments. On the first
 * view creation a 60 s timer runs on the countdown label, which turns into a resend link when it
 * ends; tapping resend asks PGCore for a new code and restarts the timer on success. When the code
 * view reports complete input, the code goes to the server, with a 2 s delay if autoInput is set.
 * Success creates or updates the User, makes it current, closes the login activity and notifies
 * login, while failure clears the input and counts the error. Timer state is kept on the fragment,
 * so a rebuilt view can show it again.
 */
package com.evvavik.login.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.PGLoginFragmentCenter;
import com.evvavik.login.ui.verifycode.VerifyCodeView;
import com.evvavik.util.PGCommonUtil;

public class VerifyCodeFragment extends Fragment {

    public static final String TAG = "---VerifyCodeFragment";

    String phoneNumber;
    String areaCode;
    int MAX_INPUT_ERROR_COUNT = 8;
    /**
     * Counts failed checks in a row and is reset to 0 on a successful check.
     */
    int curInputErrorCount;

    TextView tv_sendCodeToPhone;
    TextView tv_encounterProblem;
    TextView tv_countDown;
    VerifyCodeView verifyCodeView;

    CountDownTimer countDownTimer;
    /**
     * One minute, matching the " 60s " text set by switchToCountdown.
     */
    long countdownTime = 60 * 1000;
    //计时器剩余时间
    int remainingTime;
    /**
     * Keeps onViewCreated from starting the timer again when the view is rebuilt on the same
     * fragment instance, such as on return from the back stack.
     */
    boolean countdownStarted;
    //计时器是否正在计时
    boolean isCountdown;
    //是否自动输入验证码(如果是则延时 2s 再校验)
    boolean autoInput;

    public static VerifyCodeFragment newInstance(String phoneNumber, String areaCode) {
        // The phone number and area code travel in arguments so that onCreate can read them back
        // after the fragment is recreated.
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putString("areaCode", areaCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            areaCode = getArguments().getString("areaCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_verification_code, container, false);
        bindView(inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!countdownStarted) {
            startCountdown();
            countdownStarted = true;
        }
    }

    private void bindView(View view) {
        tv_sendCodeToPhone = view.findViewById(R.id.tv_send_code_to_phone);
        tv_encounterProblem = view.findViewById(R.id.tv_encounter_problem);
        tv_countDown = view.findViewById(R.id.tv_countdown);
        verifyCodeView = view.findViewById(R.id.verify_code_view);

        // Timer state lives on the fragment, so a rebuilt view shows either the resend link or the
        // last remaining seconds until the next tick.
        if (!isCountdown) {
            SwitchToResend();
        } else {
            //通过保存的倒计时剩余时间恢复界面的的展示
            tv_countDown.setText(String.format(" %ds ", remainingTime));
        }

        tv_sendCodeToPhone.setText(String.format(getActivity().getString(R.string.send_to_phone_content), phoneNumber));
        tv_encounterProblem.setOnClickListener(v -> onClick(v));
        tv_countDown.setOnClickListener(v -> onClick(v));

        // 当验证码输入完成, 向服务器校验验证码是否正确
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String inputContent) {
                Log.e(TAG, "验证码 inputComplete=" + inputContent);
                // 如果是自动输入的验证码( OTP ), 延时 2s 后再校验
                if (autoInput) {
                    // The flag is cleared before posting, so only that one completed input gets
                    // the 2000 ms delay, and later inputs are checked at once.
                    autoInput = false;
                    // Posting on the activity's main looper runs the delayed check on the UI
                    // thread.
                    Handler handler = new Handler(requireActivity().getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCheckVerifyCode(inputContent);
                        }
                    }, 2000);
                } else {
                    startCheckVerifyCode(inputContent);
                }

            }

            @Override
            public void invalidContent(String invalidContent) {

            }
        });
    }

    private void onClick(View v) {
        // Both clickable labels share this handler, which dispatches by view id.
        int id = v.getId();
        if (id == R.id.tv_countdown) {
            onClickCountDown(v);
        } else if (id == R.id.tv_encounter_problem) {
            onClickEncounterProblem(v);
        }
    }

    private void onClickEncounterProblem(View v) {
        PGLoginFragmentCenter.getInstance().switchFragment(MoreInfoFragment.newInstance(getString(R.string.qq_info)));
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Guards against a second running timer, since isCountdown stays true until onFinish or
        // onDestroy clears it.
        if (isCountdown) return;

        switchToCountdown();
        //创建60s的计时器
        countDownTimer = new CountDownTimer(countdownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the shown seconds up. 59500 ms left gives 59 + 1 = 60, and 900 ms gives 0
                // + 1 = 1, so the label never reads 0s before onFinish.
                remainingTime = (int) (millisUntilFinished / 1000 + 1);
                tv_countDown.setText(String.format(" %ds ", remainingTime));
            }

            @Override
            public void onFinish() {
                // onDestroy cancels the timer and clears isCountdown, so views are not touched
                // after that.
                if (!isCountdown) return;
                isCountdown = false;
                SwitchToResend();
            }
        };
        // Set after the timer is built and before it starts, so the guard at the top catches any
        // later call.
        isCountdown = true;
        countDownTimer.start();
    }

    /**
     * 切换到重新发送按钮
     */
    private void SwitchToResend() {
        // onClickCountDown decides whether a tap resends by comparing the label against this
        // string, so the two must stay in sync.
        tv_countDown.setText(R.string.resend);
        tv_countDown.setTextColor(getActivity().getResources().getColor(R.color.evmenex_red));
        tv_countDown.setBackground(getActivity().getResources().getDrawable(R.color.login_activity_background));
    }

    /**
     * 切换展示剩余时间，不可点击状态
     */
    private void switchToCountdown() {
        tv_countDown.setText(" 60s ");
        tv_countDown.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
        tv_countDown.setBackground(getActivity().getResources().getDrawable(R.drawable.countdown_shape));
    }

    /**
     * Acts only when the label shows the resend text. Taps during the countdown do nothing.
     */
    private void onClickCountDown(View v) {
        //重新发送逻辑
        if (getString(R.string.resend).contentEquals(tv_countDown.getText())) {
            // 1. 向服务器请求验证码
            //      1.1 验证码发送成功,展示提示信息
            //      1.2 验证码发送失败,展示提示信息
            // 2. 重置倒计时
            PGCore.getInstance().requestVerifyCode(requireActivity(), areaCode, phoneNumber, new PGCore.RequestVerifyCodeCallback() {
                @Override
                public void onRequestSuccess() {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), PGCore.getInstance().getLoginActivity().getString(R.string.has_send_verify_code));
                    // The timer restarts only on success, while this screen is still shown. On
                    // failure the resend label stays, so the user can retry.
                    if (isAdded()) {
                        startCountdown();
                    }
                }

                @Override
                public void onRequestFail(int code, String error) {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), error);
                }
            });
        }
    }

    /**
     * 验证后台验证码
     *
     * @param inputContent 用户输入的验证码
     */
    private void startCheckVerifyCode(String inputContent) {
        // Sends the area code, phone number and entered code to the server through PGCore.
        PGCore.getInstance().checkVerifyCode(requireActivity(), areaCode, phoneNumber, inputContent, new PGCore.CheckVerifyCodeCallback() {
            //验证码校验成功时回调
            @Override
            public void onCheckSuccess(String token, String info) {
                curInputErrorCount = 0;
                // An account already known for this area code and phone gets one more login.
                // Otherwise a new User starts with a login count of 1.
                User phoneUser = UserManager.getInstance().getUserByPhone(areaCode, phoneNumber);
                if (phoneUser != null) {// 已存在用户
                    phoneUser.setLoginNum(phoneUser.getLoginNum() + 1);
                } else {
                    phoneUser = new User(phoneNumber, 1, PGCommonUtil.getLocalTimestamp());
                    phoneUser.setPhone(phoneNumber);
                    phoneUser.setAreaCode(areaCode);
                    phoneUser.setLoginNum(1);
                }
                // The token and login time are set in both cases before the user becomes current.
                phoneUser.setToken(token);
                phoneUser.setLastLoginTimestamp(PGCommonUtil.getLocalTimestamp());
                // 把当前用户设置给全局管理类
                UserManager.getInstance().SetCurrentUser(phoneUser);
                // The login activity closes before login listeners are notified, the same order as
                // in UserListFragment's saved-account login.
                PGCore.getInstance().finishLoginActivity();
                PGCore.getInstance().notifyLogin(phoneUser, info);
            }

            //验证码校验失败时回调
            @Override
            public void onCheckFail(int code, String error) {
                PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), error);
                // The code view is emptied so the user can type again, and the failure counter
                // keeps growing until a success resets it.
                verifyCodeView.clearContent();

                curInputErrorCount++;
                if (curInputErrorCount >= 3) {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), "");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // A running timer is cancelled and the flag cleared, so no tick or finish touches views.
        isCountdown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }




}
