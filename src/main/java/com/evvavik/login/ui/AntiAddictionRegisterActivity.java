/*
 * Collects a real name and identity number, checks them locally, and refuses anyone under 18
 * before sending them to AntiAddictionManager. A loading panel is shown on the main activity while
 * the request runs. On success it allows login and closes this screen. On failure it shows a toast
 * with the returned message and stays open so the player can retry. The back key is swallowed, so
 * the player leaves either by registering or by exiting the game.
 */
package com.evvavik.login.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.base.BaseActivity;
import com.evvavik.login.antiaddiction.AntiAddictionManager;
import com.evvavik.util.PGCommonUtil;

public class AntiAddictionRegisterActivity extends BaseActivity {

    EditText et_identity;
    EditText et_personName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_antiaddiction);
        bindView();

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Integer division runs before multiplying, so the size is truncated. For example, a 1080
        // px height gives 1080/27=40, then 40*24=960. A 1920 px width gives 1920/80=24, then
        // 24*43=1032.
        attr.height = PGCore.getInstance().getScreenHeightInPx() / 27 * 24;
        attr.width = PGCore.getInstance().getScreenWidthInPx() / 80 * 43;
        getWindow().setAttributes(attr);
    }

    private void bindView() {
        et_identity = findViewById(R.id.et_identity);
        et_personName = findViewById(R.id.et_person_name);

        // The tip text must contain the key string. start is the index of its first occurrence and
        // end is one past its last character, so only that phrase is coloured.
        String contentText = ((TextView) findViewById(R.id.tv_register_tip)).getText().toString();
        String keyText = getString(R.string.not_real_name_account_not_play);
        int start = contentText.indexOf(keyText);
        int end = start+keyText.length();

        SpannableString ss = new SpannableString(contentText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.evmenex_red));
        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.tv_register_tip)).setText(ss);
    }


    /**
     * Ends the whole game through PGCore instead of just closing this screen. Since back is
     * swallowed, this and a successful registration are the only ways out.
     */
    public void onClickExitGame(View view) {
        PGCore.getInstance().exitGame();
    }

    public void onClickBtnRegister(View view) {
        // 输入框检查，不能为空

        String realName = et_personName.getText().toString();
        // A name that isEmptyOrWhiteSpace rejects ends the click with a prompt toast, and no
        // request is sent.
        if (PGCommonUtil.isEmptyOrWhiteSpace(realName)) {
            PGCommonUtil.showToast(this, getString(R.string.write_real_name));
            return;
        }

        String identity = et_identity.getText().toString();
        // The identity is accepted if either checkIdentify or checkShareCode passes. The empty
        // branch just falls through to the age check.
        if (PGCommonUtil.checkIdentify(identity) || PGCommonUtil.checkShareCode(identity)) {
            // 符合要求
        } else {
            PGCommonUtil.showToast(this, getString(R.string.write_real_identity));
            return;
        }

        // 如果是未成年，直接提示，不能注册
        int age = PGCommonUtil.getAgeFromIdentity(identity);
        // The age check is strict. An age of 17 gets the toast and stops here, while 18 goes on to
        // the request.
        if (age < 18) {
            PGCommonUtil.showToast(this, getString(R.string.minors_cannot_enter_game));
            return;
        }

        // 走申请注册防沉迷流程
        PGCore.getInstance().showLoadingPanel(PGCore.getInstance().getMainActivity());
        // The loading panel belongs to the main activity, not this one, so both callbacks hide it
        // there. Each outcome hides it exactly once.
        AntiAddictionManager.getInstance().requestRegisterAntiAddictionInfo(this,
                realName,
                identity,
                new AntiAddictionManager.RequestRegisterAntiAddictionInfoCallback() {
            @Override
            public void onRegisterSuccess() {
                // Login is allowed before this screen finishes.
                AntiAddictionManager.getInstance().AllowLogin();
                PGCore.getInstance().hideLoadingPanel(PGCore.getInstance().getMainActivity());
                AntiAddictionRegisterActivity.this.finish();
            }

            @Override
            public void onRegisterFail(int code, String msg) {
                // The server message is appended straight after the localized prefix. The activity
                // is not finished, so the fields stay filled for another try.
                PGCommonUtil.showToast(AntiAddictionRegisterActivity.this, AntiAddictionRegisterActivity.this.getString(R.string.antiaddiction_check_fail) + msg);
                PGCore.getInstance().hideLoadingPanel(PGCore.getInstance().getMainActivity());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // System UI is hidden again on every resume, because returning to the screen can bring the
        // bars back.
        PGCommonUtil.hideSystemUI(this);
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
        // Back is consumed so the dialog cannot be dismissed without registering or exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
