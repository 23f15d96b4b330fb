package com.ralnoro.text;

import java.text.MessageFormat;

/**
 * Fills the {0}, {1}, ... places of a message pattern.
 */
public class Message {
    public static String format(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
