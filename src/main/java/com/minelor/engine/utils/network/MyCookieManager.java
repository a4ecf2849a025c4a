/*
 * One manager serves many connections: storeCookies reads an answer's Set-Cookie headers and
 * setCookies writes them back as a single Cookie header; both lock the manager, so a store and a
 * read never interleave.
 */
package com.minelor.engine.utils.network;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the cookies that answers set, per host, and sends them with the next requests to that
 * host.
 */
public class MyCookieManager {
    private final Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();

    public synchronized void storeCookies(HttpURLConnection conn) {
        String host = conn.getURL().getHost();
        // Walks headers by index until none is left; index 0 may be the status line with a null
        // key, which the ignore-case compare skips.
        for (int i = 0; conn.getHeaderField(i) != null; i++) {
            if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                // Only name=value is kept: "sid=abc; Path=/" stores "sid=abc" under "sid", and a
                // later sid replaces it in its old place.
                String cookie = conn.getHeaderField(i).split(";", 2)[0].trim();
                Map<String, String> hostCookies = cookies.get(host);
                if (hostCookies == null) {
                    hostCookies = new LinkedHashMap<String, String>();
                    cookies.put(host, hostCookies);
                }
                hostCookies.put(cookie.split("=", 2)[0], cookie);
            }
        }
    }

    public synchronized void setCookies(HttpURLConnection conn) {
        // Matched by host only, so cookies go to every port and path of that host; they are joined
        // as "a=1; b=2".
        Map<String, String> hostCookies = cookies.get(conn.getURL().getHost());
        if (hostCookies != null && !hostCookies.isEmpty()) {
            StringBuilder header = new StringBuilder();
            for (String cookie : hostCookies.values()) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie);
            }
            conn.setRequestProperty("Cookie", header.toString());
        }
    }
}
