// Stand-in for AppsFlyer's request listener: the answer to a start request.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
