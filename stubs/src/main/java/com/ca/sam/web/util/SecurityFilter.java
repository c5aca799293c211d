/*
 * Stand-in for SecurityFilter of the host web application (com.ca.sam.web.util), which is not in
 * this repository: adds the browser security headers to a response.
 */
package com.ca.sam.web.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SecurityFilter {

    private SecurityFilter() {
    }

    public static void addSecurityHeaders(HttpServletRequest request, HttpServletResponse response) {
        response.setHeader("X-Frame-Options", "SAMEORIGIN");
        response.setHeader("X-Content-Type-Options", "nosniff");
        response.setHeader("X-XSS-Protection", "1; mode=block");
        if (request.isSecure()) {
            response.setHeader("Strict-Transport-Security", "max-age=31536000");
        }
    }
}
