/*
 * Shows a policy page with two titles and a WebView loading a URL. All three values come from
 * intent extras keyed by the public constants. Only the close button finishes it, because the back
 * key is swallowed. The lifecycle callbacks log, and the system UI is hidden again on resume and
 * whenever the window regains focus.
 */
package com.evvavik.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvavik.R;
import com.evvavik.base.BaseActivity;
import com.evvavik.util.PGCommonUtil;

public class PolicyActivity extends BaseActivity {

    public static final String TAG = "---PolicyActivity";

    /**
     * Callers put the two titles and the content URL under these keys. A missing extra gives null
     * to setText or loadUrl.
     */
    public static final String POLICY_TITLE1 = "POLICY_TITLE1";
    public static final String POLICY_TITLE2 = "POLICY_TITLE2";
    public static final String POLICY_CONTENT_URL = "POLICY_CONTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);

        Intent intent = this.getIntent();

        ((TextView) findViewById(R.id.tv_policy_title1)).setText(intent.getStringExtra(POLICY_TITLE1));
        ((TextView) findViewById(R.id.tv_policy_title2)).setText(intent.getStringExtra(POLICY_TITLE2));
        findViewById(R.id.ib_policy_close).setOnClickListener(v -> onClickClose(v));

        ((WebView) findViewById(R.id.wv_policy_content)).loadUrl(intent.getStringExtra(POLICY_CONTENT_URL));
    }

    /**
     * Only finishes this screen; no result is returned to the caller.
     */
    private void onClickClose(View view) {
        finish();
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

        // Hides the system UI again after the screen comes back to the front.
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

        if (hasFocus) {
            // Regaining focus, for example after a system dialog, can restore the bars, so they
            // are hidden again.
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
        // Back is consumed, so the close button is the only way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
