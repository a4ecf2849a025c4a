// Stand-in for the Facebook SDK's LoginBehavior: which login UI is tried first.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only NATIVE_WITH_FALLBACK here; the SDK's LoginBehavior has more values, such as WEB_ONLY.
     */
    NATIVE_WITH_FALLBACK
}
