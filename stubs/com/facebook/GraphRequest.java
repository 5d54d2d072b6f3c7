// Stand-in for a Graph API request: "/me" answers the stand-in user's id, name and picture
// on the main looper; anything else answers no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and HTTP method are dropped, whereas the Graph API would honour them, such as the
     * fields asked for.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null && "/me".equals(graphPath)) {
            try {
                me = new JSONObject()
                        .put("id", accessToken.getUserId())
                        .put("name", LoginManager.USER_NAME)
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", LoginManager.PHOTO_URL)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final GraphResponse response = new GraphResponse(me);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
