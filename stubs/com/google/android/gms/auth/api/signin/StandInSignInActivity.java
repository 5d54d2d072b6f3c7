// Stand-in for Google's sign-in screen: signs in the stand-in user at once and answers with the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {
    public static final String USER_ID = "110000000000000000001";
    public static final String USER_NAME = "Google Stand-in";
    public static final String ID_TOKEN = "google-stand-in-id-token";
    public static final String PHOTO_URL = "https://accountapi.example/stub/avatar.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = new GoogleSignInAccount(USER_ID, USER_NAME, idToken(), PHOTO_URL);
        String json = GoogleSignIn.save(this, account);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.KEY_ACCOUNT, json));
        finish();
    }

    // A new ID token carries the time it was issued; the stand-in server takes it for an hour
    static String idToken() {
        return ID_TOKEN + "." + System.currentTimeMillis();
    }
}
