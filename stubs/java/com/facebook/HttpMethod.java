// Stand-in for the Facebook SDK's HttpMethod: how a Graph request is sent.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET and POST here; the SDK's HttpMethod also has DELETE.
     */
    GET, POST
}
