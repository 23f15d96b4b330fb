package com.ralnoro.servlet.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for the URLs that the components write.
 */
public class BaseUtil {
    /**
     * Gives the parameters, each starting with "&amp;" (or "?" for the first), that a URL to a
     * servlet of this application needs to reach the session of the request. The servlets of
     * this library run in the page's own web application, where the session cookie or the URL
     * that the response encodes already carries the session, so there are none.
     */
    public static String getRemoteSessionParameters(HttpServletRequest request, boolean first) {
        return "";
    }
}
