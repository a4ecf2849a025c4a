// Stand-in for the Facebook SDK's FacebookException: the failure a login or dialog reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
