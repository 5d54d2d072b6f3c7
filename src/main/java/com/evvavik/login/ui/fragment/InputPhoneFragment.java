/*
 * Drives the phone-number login screen. The user picks an area code, types a number and must tick
 * the privacy checkbox, then either requests a verification code or starts another login type. The
 * five clickable views are routed through one onClick that dispatches by view id. A number that
 * passes the checks triggers PGCore's requestVerifyCode, and on success PGLoginFragmentCenter
 * swaps in VerifyCodeFragment with the number and prefix. Other login buttons call
 * LoginManager.startLogin with a type number, and the privacy tip gets clickable spans that open
 * PolicyActivity.
 */
package com.evvavik.login.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.config.URLProvider;
import com.evvavik.login.LoginManager;
import com.evvavik.login.bean.Area;
import com.evvavik.login.ui.PGLoginFragmentCenter;
import com.evvavik.login.ui.PolicyActivity;
import com.evvavik.login.ui.adapter.AreaCodeListAdapter;
import com.evvavik.util.PGCommonUtil;

import java.util.ArrayList;

public class InputPhoneFragment extends Fragment {
    public final static String TAG = "---InputPhoneFragment";
    Button btn_nextStep;
    EditText et_phoneNumber;
    TextView tv_phonePrefix;
    ImageButton ib_firstLogin;
    ImageButton ib_secondLogin;
    ImageButton ib_moreLogin;
    CheckBox cb_privacyCheck;
    TextView tx_privacyTip;

    /**
     * Takes no arguments; all state comes from the layout and from PGCore at run time.
     */
    public static InputPhoneFragment newInstance() {
        InputPhoneFragment fragment = new InputPhoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_input_phone, container, false);

        bindView(view);
        return view;
    }

    private void bindView(View view) {
        btn_nextStep = view.findViewById(R.id.btn_next_step);
        et_phoneNumber = view.findViewById(R.id.et_input_phone);
        tv_phonePrefix = view.findViewById(R.id.tv_phone_prefix);

        ib_firstLogin = view.findViewById(R.id.ib_first_login);
        ib_secondLogin = view.findViewById(R.id.ib_second_login);
        ib_moreLogin = view.findViewById(R.id.ib_more_login);
        cb_privacyCheck = view.findViewById(R.id.cb_privacy_check);
        tx_privacyTip = view.findViewById(R.id.tx_privacy_tip);

        // Each listener only forwards to onClick, so a new button needs both a listener here and
        // an id branch there.
        btn_nextStep.setOnClickListener((View v) -> {
            onClick(v);
        });
        tv_phonePrefix.setOnClickListener((View v) -> {
            onClick(v);
        });
        ib_firstLogin.setOnClickListener((View v) -> {
            onClick(v);
        });
        ib_secondLogin.setOnClickListener((View v) -> {
            onClick(v);
        });
        ib_moreLogin.setOnClickListener((View v) -> {
            onClick(v);
        });

        //设置富文本,使“用户协议”和“隐私协议”可以点击
        String privacyTip = getString(R.string.privacy_tip);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(privacyTip);
        // Each call marks the first occurrence of its keyword inside privacy_tip, so both keywords
        // must appear in that string.
        setClickedText(privacyTip, getString(R.string.user_policy), stringBuilder, this::onClickUserPolicy);
        setClickedText(privacyTip, getString(R.string.privacy_policy), stringBuilder, this::onClickPrivacyPolicy);
        tx_privacyTip.setText(stringBuilder);
        // A transparent highlight hides the background tint that LinkMovementMethod otherwise
        // draws on a tapped span.
        tx_privacyTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
        // keywords look like links but ignore clicks.
        tx_privacyTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 将关键字变成可点击的文本
     *
     * @param str              整个TextView的文本
     * @param clickText        可点击的部分
     * @param stringBuilder
     * @param onClickListener  点击后要响应的点击事件
     */
    private void setClickedText(String str, String clickText, SpannableStringBuilder stringBuilder, OnClickListener onClickListener) {
        // If clickText is absent, indexOf gives -1 and setSpan receives out-of-range bounds, so
        // the keyword must be part of str.
        int index = str.indexOf(clickText);
        // endIndex is the last character inside the keyword, hence the + 1 below. A keyword at
        // index 4 with length 6 gives endIndex 9 and a span from 4 to 10, end exclusive.
        int endIndex = index + clickText.length() - 1;
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClickListener.onClicked(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link styling so the keywords use the common font colour
                // with an underline.
                ds.setColor(getResources().getColor(R.color.common_font_color));
                ds.setUnderlineText(true);
            }
        }, index, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void onClick(View view) {
        int id = view.getId();
        // Ids without a branch are ignored.
        if (id == R.id.btn_next_step) {
            onClickNextStep(view);
        } else if (id == R.id.tv_phone_prefix) {
            onClickPhonePrefix(view);
        } else if (id == R.id.ib_first_login) {
            onClickFacebookLogin();
        } else if (id == R.id.ib_second_login) {
            onClickGoogleLogin();
        } else if (id == R.id.ib_more_login) {
            onClickMoreLogin(view);
        }
    }

    private void onClickNextStep(View view) {
        Log.e(TAG, "onClickNextStep");


        //检查是否选中用户协议和隐私协议
        if (!cb_privacyCheck.isChecked()) {
            PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), getString(R.string.need_confirm_policy));
            return;
        }

        //检查手机号是否为空
        String phoneNumber = et_phoneNumber.getText().toString();
        if (PGCommonUtil.isEmptyOrWhiteSpace(phoneNumber)) {
            PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), getString(R.string.please_input_phone));
            return;
        }

        //检查手机号与前缀是否合适
        String phonePrefix = tv_phonePrefix.getText().toString();
        if (!PGCommonUtil.checkPhone(phonePrefix, phoneNumber)) {
            PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), getString(R.string.phone_error_retry));
            return;
        }

        // The callback captures phoneNumber and phonePrefix as they were at click time, so later
        // edits to the fields do not change what VerifyCodeFragment receives.
        PGCore.getInstance().requestVerifyCode(requireActivity(), phonePrefix, phoneNumber,new PGCore.RequestVerifyCodeCallback() {
            @Override
            public void onRequestSuccess() {
                Log.e(TAG, "onRequestSuccess: 验证码已发送");
                PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), PGCore.getInstance().getLoginActivity().getString(R.string.has_send_verify_code));
                PGLoginFragmentCenter.getInstance().switchFragment(VerifyCodeFragment.newInstance(phoneNumber, phonePrefix));
            }

            @Override
            public void onRequestFail(int errCode, String errMessage) {
                // The failure text, not errCode, is matched: two known values get localized
                // toasts, and any other message is shown as it arrives.
                if ("50".equals(errMessage)) {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), PGCore.getInstance().getLoginActivity().getString(R.string.not_test_user));
                } else if ("51".equals(errMessage)) {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), PGCore.getInstance().getLoginActivity().getString(R.string.device_limit));
                } else {
                    PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), errMessage);
                }
            }
        });
    }

    private void onClickPhonePrefix(View view) {
        Log.e(TAG, "onClickPhonePrefix");
        // Lists the areas; picking one sets the prefix to its code and closes the list.
        ArrayList<Area> areas = PGCore.getInstance().getAreas();
        new AlertDialog.Builder(requireActivity())
                .setAdapter(new AreaCodeListAdapter(areas, requireActivity()),
                        (dialog, which) -> tv_phonePrefix.setText(areas.get(which).getAreaCode()))
                .show();
    }

    private void onClickQQLogin(View view) {
        startLogin(3);
    }

    private void onClickWeiXinLogin(View view) {
        startLogin(2);
    }

    private void onClickTapTapLogin(View view) {
        startLogin(4);
    }

    private void onClickGoogleLogin() {
        startLogin(6);
    }

    private void onClickFacebookLogin() {
        startLogin(5);
    }

    /**
     * 启动第三方登录
     *
     * @param loginType 登录方式
     */
    private void startLogin(int loginType) {
        // Every third-party login path passes the same privacy-consent check as onClickNextStep
        // before LoginManager is called.
        Log.e(TAG, "loginType=" + loginType);
        if (!cb_privacyCheck.isChecked()) {
            PGCommonUtil.showToast(PGCore.getInstance().getLoginActivity(), getString(R.string.need_confirm_policy));
            return;
        }
        // The type number selects the login method inside LoginManager; the other two arguments
        // are passed as fixed values.
        LoginManager.getInstance().startLogin(loginType, 1, null);
    }

    private void onClickMoreLogin(View view) {
        Log.e(TAG, "onClickMoreLogin");
        // Switches to MoreInfoFragment, passing it the qq_info string.
        PGLoginFragmentCenter.getInstance().switchFragment(MoreInfoFragment.newInstance(getString(R.string.qq_info)));
    }

    public void onClickUserPolicy(View view) {
        Log.e(TAG, "onClickUserPolicy");
        // Both title extras carry the same string, and the URL extra comes from URLProvider for
        // the user policy.
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_user_policy_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_user_policy_title));
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.USER_POLICY_URL));
        startActivity(intent);
    }

    public void onClickPrivacyPolicy(View view) {
        Log.e(TAG, "onClickPrivacyPolicy");
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_privacy_policy_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_privacy_policy_title));
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.PRIVACY_POLICY_URL));
        startActivity(intent);
    }

    public void onClickConfidentialityAgreement(View view) {
        Log.e(TAG, "onClickConfidentialityAgreement");
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_confidentiality_agreement_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_confidentiality_agreement_title));
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.CONFIDENTIALITY_AGREEMENT));
        startActivity(intent);
    }


    /**
     * 内部点击监听器
     */
    public interface OnClickListener {
        /**
         * A single-method interface, so setClickedText can take method references such as
         * this::onClickUserPolicy.
         */
        void onClicked(View v);
    }
}
