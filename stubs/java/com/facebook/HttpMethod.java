// Stand-in for the Facebook SDK's Graph API HTTP methods.
package com.facebook;

public enum HttpMethod {
    GET
}
