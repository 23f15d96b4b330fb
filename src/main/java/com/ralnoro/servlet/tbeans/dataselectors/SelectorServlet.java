package com.ralnoro.servlet.tbeans.dataselectors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the templates of the selectors.
 */
public class SelectorServlet {
    /**
     * Reads the template file from the web application when it holds one at the location, else
     * from the class path.
     */
    public static String getTemplateFromFile(HttpServletRequest request, String fileName, String location)
        throws IOException {
        InputStream in = request.getServletContext().getResourceAsStream(location + fileName);
        if (in == null) {
            in = SelectorServlet.class.getResourceAsStream(location + fileName);
        }
        if (in == null) {
            throw new IOException("Template not found: " + location + fileName);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
