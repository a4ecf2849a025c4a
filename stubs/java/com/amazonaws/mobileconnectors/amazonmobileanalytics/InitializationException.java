// Stand-in for Amazon Mobile Analytics: the error of a manager that cannot start.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
