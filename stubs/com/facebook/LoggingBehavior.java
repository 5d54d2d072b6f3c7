// Stand-in for the Facebook SDK's logging categories.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
