// Stand-in for a signed-in Google account: id, name, id token and photo URL.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;
    private final String photoUrl;

    GoogleSignInAccount(String id, String displayName, String idToken, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * A null photo URL throws here; Play services returns null instead.
     */
    public Uri getPhotoUrl() {
        return Uri.parse(photoUrl);
    }
}
