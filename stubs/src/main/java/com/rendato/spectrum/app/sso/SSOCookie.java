/*
 * Stand-in for SSOCookie of the host's single sign-on client (com.rendato.spectrum.app.sso), which
 * is not in this repository: a cookie the sign-in service wants written to the browser.
 */
package com.rendato.spectrum.app.sso;

import javax.servlet.http.Cookie;

public class SSOCookie {

    private final String name;
    private final String value;

    public SSOCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** A cookie for the whole server, not readable by scripts. */
    public Cookie toCookie() {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        return cookie;
    }
}
