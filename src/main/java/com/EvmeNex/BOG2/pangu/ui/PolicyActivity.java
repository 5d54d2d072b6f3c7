/*
 * Shows a policy page full screen. It reads two titles and a page address from the launching
 * intent's extras, puts the titles in two text views and loads the page into a WebView. The back
 * key is swallowed, so only the close button finishes the activity. PGCommonUtil.hideSystemUI is
 * called on every resume and again each time the window regains focus.
 */
package com.EvmeNex.BOG2.pangu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.EvmeNex.BOG2.pangu.R;
import com.evvavik.util.PGCommonUtil;

public class PolicyActivity extends AppCompatActivity {
    public final static String TAG = "---PolicyActivity";
    /**
     * These extra keys are shared with GamePolicyDialog, which fills all three of them.
     */
    public final static String POLICY_TITLE1 = "POLICY_TITLE1";
    public final static String POLICY_TITLE2 = "POLICY_TITLE2";
    public final static String POLICY_CONTENT_URL = "POLICY_CONTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Intent intent = getIntent();
        TextView title = findViewById(R.id.tv_policy_title1);
        title.setText(intent.getStringExtra(POLICY_TITLE1));
        title = findViewById(R.id.tv_policy_title2);
        title.setText(intent.getStringExtra(POLICY_TITLE2));

        ImageButton btn = findViewById(R.id.ib_policy_close);
        btn.setOnClickListener((v) -> onClickClose(v));

        WebView wv = findViewById(R.id.wv_policy_content);
        // The page is loaded once for each creation of the activity; nothing in this activity
        // reloads it later.
        wv.loadUrl(intent.getStringExtra(POLICY_CONTENT_URL));
    }

    private void onClickClose(View view) {
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        PGCommonUtil.hideSystemUI(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The call is only made when focus is gained; losing focus needs no action.
        if(hasFocus) {
            PGCommonUtil.hideSystemUI(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁止手机返回键；
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the back press as handled, so the activity stays open; every
            // other key gets the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
