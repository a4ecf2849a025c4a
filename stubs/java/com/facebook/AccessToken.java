// Stand-in for the Facebook SDK's AccessToken: the account a login result handed over (token, user id, expiry, granted permissions, profile fields, friends), and the current one.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    /** The login result's extras: "access_token", "expires" (ms since the epoch), "permissions", the profile fields ("id", "name", ...) and "friends" (a JSON array of {id, name}). */
    final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only kept in memory, while the real SDK also saves the token and tells listeners that it
     * changed.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return account.getString("access_token");
    }

    public String getUserId() {
        return account.getString("id");
    }

    public Date getExpires() {
        return new Date(account.getLong("expires"));
    }

    public Set<String> getPermissions() {
        ArrayList<String> granted = account.getStringArrayList("permissions");
        return granted == null ? new HashSet<String>() : new HashSet<String>(granted);
    }
}
