// Stand-in for a QQ SDK error.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
