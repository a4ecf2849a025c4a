// Stand-in for the Facebook SDK's LoginResult: a login that succeeded.
package com.facebook.login;

/**
 * Empty here; the SDK's LoginResult holds the access token and the granted and declined
 * permissions.
 */
public class LoginResult {
}
