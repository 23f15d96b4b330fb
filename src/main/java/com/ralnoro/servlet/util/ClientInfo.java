package com.ralnoro.servlet.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser of a request, read from its User-Agent: "Mozilla/5.0 (X11; ...)" is type
 * "Mozilla", version "5.0"; a user agent naming MSIE is type "MSIE" with the version that follows
 * it. The version keeps major and minor number only, "" when there is none.
 */
public class ClientInfo {
    private static final Pattern MSIE = Pattern.compile("MSIE ([^;)]*)");
    private static final Pattern OTHER = Pattern.compile("^([^/ ]+)/(\\S*)");
    private static final Pattern VERSION = Pattern.compile("^\\d+(\\.\\d+)?");

    private String type = "";
    private String version = "";

    public ClientInfo(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent");
        if (agent == null) {
            return;
        }
        Matcher m = MSIE.matcher(agent);
        if (m.find()) {
            type = "MSIE";
        } else if ((m = OTHER.matcher(agent)).find()) {
            type = m.group(1);
        } else {
            return;
        }
        Matcher v = VERSION.matcher(m.group(m.groupCount()).trim());
        if (v.find()) {
            version = v.group();
        }
    }

    public String getBrowserType() {
        return type;
    }

    public String getBrowserVersion() {
        return version;
    }
}
