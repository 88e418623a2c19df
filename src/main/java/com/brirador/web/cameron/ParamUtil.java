package com.brirador.web.cameron;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Reads request parameters for the FIX pages.</p>
 *
 */
public class ParamUtil {

    /**
     * Returns the trimmed parameter, or null when it is absent or blank.
     */
    public static String getParam(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.length() == 0 ? null : value;
    }

}
