/*
 * Asks the player to accept the user policy, the privacy policy and the confidentiality agreement,
 * with each policy title in the notice text turned into a red underlined link. init must run
 * before the dialog is shown, because onCreate builds the notice from the activity and the three
 * titles that init stores; without it mActivity is null. setPolicyContent formats the notice, then
 * setClickedText uses indexOfAll to find every occurrence of each title and attaches a span to it.
 * Tapping a span opens PolicyActivity with that title and page address as extras. Cancel and
 * confirm taps only go to the listener, which has to dismiss the dialog itself.
 */
package com.EvmeNex.BOG2.pangu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.EvmeNex.BOG2.pangu.R;
import com.EvmeNex.BOG2.pangu.core.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class GamePolicyDialog extends Dialog {
    public static final String TAG = "---GamePolicyDialog";
    Button btn_dialogCancel;
    Button btn_dialogConfirm;
    TextView tv_descriptionContent;

    String userPolicyName;
    String privacyPolicyName;
    String confidentialityAgreementName;

    /**
     * Used to load strings and colours and to start PolicyActivity; only init sets it.
     */
    Activity mActivity;

    OnClickDialogBtnListener onClickDialogBtnListener;

    /**
     * 设置样式为无边框的对话框
     */
    public GamePolicyDialog(Context context) {
        super(context, R.style.DialogFullScreen);
    }


    public void init(Activity activity, OnClickDialogBtnListener listener) {
        mActivity = activity;
        onClickDialogBtnListener = listener;

        // The titles are used twice: to build the notice and as the title extras passed to
        // PolicyActivity.
        userPolicyName = mActivity.getString(R.string.evmenex_user_policy_title);
        privacyPolicyName = mActivity.getString(R.string.evmenex_privacy_policy_title);
        confidentialityAgreementName = mActivity.getString(R.string.evmenex_confidentiality_agreement_title);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_game_policy);

        ConstraintLayout layout = findViewById(R.id.dialog_content);
        // Integer division runs first: on a 1920 x 1080 screen the panel is 1920 / 3 = 640, times
        // 2 = 1280 px wide, and 1080 / 7 = 154, times 6 = 924 px high.
        int width = BaseApplication.getScreenWidthInPx() / 3 * 2;
        int height = BaseApplication.getScreenHeightInPx() / 7 * 6;

        Log.e(TAG, "onCreate: width = " + width + "; height = " + height);

        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindView();
    }

    private void bindView() {
        btn_dialogCancel = findViewById(R.id.btn_dialog_cancel);
        btn_dialogConfirm = findViewById(R.id.btn_dialog_confirm);
        tv_descriptionContent = findViewById(R.id.tv_description_content);

        setPolicyContent();

        btn_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickDialogBtnListener != null) {
                    onClickDialogBtnListener.onClickCancel();
                }
            }
        });

        btn_dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickDialogBtnListener != null) {
                    onClickDialogBtnListener.onClickConfirm();
                }
            }
        });

    }

    private void setPolicyContent() {
        // The three titles fill the notice format in this order: user policy, privacy policy,
        // confidentiality agreement.
        String strContent = String.format(mActivity.getString(R.string.game_permission_notice),
                userPolicyName, privacyPolicyName,confidentialityAgreementName);
        SpannableStringBuilder content = new SpannableStringBuilder(strContent);

        // The offsets are searched in strContent, which holds the same characters as content, so
        // the indices found in the plain string line up with the builder.
        setClickedText(strContent, userPolicyName, content, this::onClickUserPolicy);
        setClickedText(strContent, privacyPolicyName, content, this::onClickPrivacyPolicy);
        setClickedText(strContent, confidentialityAgreementName, content, this::onClickConfidentialityAgreement);

        tv_descriptionContent.setText(content);
        // A transparent highlight stops the TextView from painting a coloured block behind a link
        // while it is pressed.
        tv_descriptionContent.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        tv_descriptionContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds one clickable span for each occurrence of text in strContent, so a title that appears
     * twice becomes a link in both places.
     */
    private void setClickedText(String strContent, String text, SpannableStringBuilder content, OnClickListener onClickListener) {
        List<Integer> patternIndex = indexOfAll(strContent, text);
        for(int nStartPos : patternIndex) {
            // nEndPos is the last character, inclusive, hence the + 1 when the span is set: a
            // 4-character title at offset 10 gives nEndPos 13 and a span from 10 up to 14,
            // exclusive.
            int nEndPos = nStartPos + text.length() - 1;
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onClickListener.onClicked(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Replaces the default link colour with the red colour resource and keeps the
                    // underline.
                    ds.setColor(mActivity.getResources().getColor(R.color.evmenex_red));
                    ds.setUnderlineText(true);
                }

            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text inserted at either edge of the title outside
            // the link.
            content.setSpan(clickable, nStartPos, nEndPos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns the start offset of every match in ascending order, or an empty list when the
     * pattern does not occur.
     */
    public static List<Integer> indexOfAll(String text, String pattern) {

        List<Integer> result = new ArrayList<>();
        int index = 0;
        while ((index = text.indexOf(pattern, index)) != -1) {
            result.add(index);
            // The search moves on by one character rather than by the pattern length, so it also
            // finds overlapping matches: "aa" in "aaa" gives 0 and 1.
            index++;
        }
        return result;
    }

    /**
     * Both title extras carry the same name, so PolicyActivity shows it in both of its title
     * views. The two handlers below follow the same pattern with their own title and page.
     */
    public void onClickUserPolicy(View view) {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, userPolicyName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, userPolicyName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL,
                "https://accountapi.studio.example/htdoc/user-policy.html");
        mActivity.startActivity(intent);
    }

    public void onClickPrivacyPolicy(View view) {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, privacyPolicyName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL,
                "https://accountapi.studio.example/htdoc/privacy-policy.html");
        mActivity.startActivity(intent);
    }

    public void onClickConfidentialityAgreement(View view) {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, confidentialityAgreementName);
        intent.putExtra(PolicyActivity.POLICY_TITLE2, confidentialityAgreementName);
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL,
                "https://accountapi.studio.example/htdoc/confidentiality-agreement.html");
        mActivity.startActivity(intent);
    }

    public interface OnClickDialogBtnListener {
        void onClickCancel();

        void onClickConfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogPosAndSize();
    }

    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // The window is non-focusable while it is attached and the immersive flags are applied,
        // then the flag is cleared so the dialog can take focus.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * 隐藏虚拟按键，并且全屏显示
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 为了满足安卓4.4以上
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void setDialogPosAndSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Unlike the ConfirmCancelDialog version, this one leaves the window width and height
        // unchanged and only centres the window and makes it opaque.
        layoutParams.alpha = 1;
        window.setAttributes(layoutParams);
    }

    /**
     * Because it is declared inside this Dialog, this name shadows the inherited
     * DialogInterface.OnClickListener, so the parameter of setClickedText refers to this type. Its
     * single method accepts method references such as this::onClickUserPolicy.
     */
    public interface OnClickListener {
        void onClicked(View view);
    }
}
