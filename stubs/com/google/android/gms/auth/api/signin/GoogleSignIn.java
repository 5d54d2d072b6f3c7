// Stand-in for Google Sign-In: the account comes back in the sign-in activity's answer, and the
// last signed-in account is kept in the app's preferences for auto login.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public final class GoogleSignIn {
    static final String KEY_ACCOUNT = "account";
    private static final String PREFS = "google_sign_in";
    private static final Gson gson = new Gson();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return gson.fromJson(json, GoogleSignInAccount.class);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(KEY_ACCOUNT);
        if (json == null) {
            return new Task<>(null, new ApiException(12501));
        }
        return new Task<>(gson.fromJson(json, GoogleSignInAccount.class), null);
    }

    // Keeps the account as the last signed in; null forgets it
    static String save(Context context, GoogleSignInAccount account) {
        String json = account == null ? null : gson.toJson(account);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, json).apply();
        return json;
    }
}
