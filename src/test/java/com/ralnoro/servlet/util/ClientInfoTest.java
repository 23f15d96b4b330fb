/*
 * Checks how ClientInfo splits a User-Agent header into a browser type and a version.
 */
package com.ralnoro.servlet.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ClientInfoTest {
    private static String read(String agent) {
        // Any request method whose first argument is "User-Agent" returns agent, and every other
        // method returns null. A no-argument method would get null for a and fail here.
        ClientInfo ci = new ClientInfo((HttpServletRequest) Proxy.newProxyInstance(
            ClientInfoTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> "User-Agent".equals(a[0]) ? agent : null));
        return ci.getBrowserType() + " " + ci.getBrowserVersion();
    }

    @Test
    public void typeAndVersionFromUserAgent() {
        assertEquals("Mozilla 5.0", read("Mozilla/5.0 (X11; Linux x86_64) Firefox/128.0"));
        assertEquals("MSIE 6.0", read("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"));
        assertEquals("Java-http-client 17.0", read("Java-http-client/17.0.15"));
        assertEquals("Lynx 2", read("Lynx/2rel"));
        assertEquals(" ", read(null));
    }
}
