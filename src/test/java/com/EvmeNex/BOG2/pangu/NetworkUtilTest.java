/*
 * Checks NetworkUtil's results against the test server: code 1001 with the body on success, 1002
 * for an HTTP error, and 1003 with the failure's message when the host cannot be reached. Images
 * either load or give null.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.evvavik.net.NetworkUtil;
import com.evvavik.net.RequestResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtilTest extends GameTestBase {
    /** A post gives the body, the HTTP error or the failure's message; images load or give null. */
    @Test
    public void postAndImageResults() {
        Map<String, String> params = new HashMap<>();
        params.put("area_code", "86");
        params.put("phone", "13800000000");
        RequestResult ok = NetworkUtil.post("https://accountapi.example/api/getSmsCode.php", params);
        assertEquals(1001, ok.resultCode);
        // The server echoes the phone number in its body.
        assertEquals("{\"result\":\"ok\",\"msg\":\"ok\",\"phone\":\"13800000000\"}", ok.resultMsg);
        assertEquals(1002, NetworkUtil.post("https://accountapi.example/api/nothing.php", params).resultCode);
        RequestResult failed = NetworkUtil.post("https://nowhere.example/api/getSmsCode.php", params);
        assertEquals(1003, failed.resultCode);
        // The message names the host that failed.
        assertTrue(failed.resultMsg, failed.resultMsg.contains("nowhere.example"));

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertNotNull(NetworkUtil.getHTTPImage("https://accountapi.example/stub/avatar.png", resources));
        // A missing image gives null.
        assertNull(NetworkUtil.getHTTPImage("https://accountapi.example/stub/missing.png", resources));
    }
}
