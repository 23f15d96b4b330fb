package com.ralnoro.util;

import java.util.Map;

/**
 * A template whose places are written ${KEY}; format() puts the value of each key of the map in
 * its places. A place whose key is not in the map is left empty.
 */
public class SimpleTemplate2 {
    private String template;

    private Map data;

    public SimpleTemplate2(String template, Map data) {
        this.template = template;
        this.data = data;
    }

    public String format() {
        StringBuffer sb = new StringBuffer(this.template.length());
        int from = 0;
        int start;
        while ((start = this.template.indexOf("${", from)) >= 0) {
            int end = this.template.indexOf('}', start);
            if (end < 0) {
                break;
            }
            sb.append(this.template, from, start);
            Object value = this.data.get(this.template.substring(start + 2, end));
            if (value != null) {
                sb.append(value);
            }
            from = end + 1;
        }
        sb.append(this.template.substring(from));
        return sb.toString();
    }
}
