// Stand-in for the Google Sign-In client: signing in opens the stand-in sign-in activity; a silent
// sign-in renews the last account's ID token.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, StandInSignInActivity.class);
    }

    // Signs the last account in again without a screen, with a new ID token; fails with 4 (sign-in required) when there is none
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last == null) {
            return new Task<>(null, new ApiException(4));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(last.getId(), last.getDisplayName(),
                StandInSignInActivity.idToken(), last.getPhotoUrl().toString());
        GoogleSignIn.save(context, account);
        return new Task<>(account, null);
    }

    public void signOut() {
        GoogleSignIn.save(context, null);
    }
}
