// Stand-in for the Graph API's HTTP methods.
package com.facebook;

public enum HttpMethod {
    GET
}
