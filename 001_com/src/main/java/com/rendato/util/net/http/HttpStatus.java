/*
 * Maps HTTP status codes to their reason phrases. A static initializer parses a fixed list of
 * "code phrase" strings into a map once, when the class loads, and getStatusText looks codes up in
 * that map.
 */
package com.rendato.util.net.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The standard reason phrases of HTTP status codes.
 */
public class HttpStatus {

    private static final Map<Integer, String> TEXT = new HashMap<Integer, String>();

    static {
        String[] entries = {
            "100 Continue", "101 Switching Protocols",
            "200 OK", "201 Created", "202 Accepted", "203 Non Authoritative Information",
            "204 No Content", "205 Reset Content", "206 Partial Content",
            "300 Multiple Choices", "301 Moved Permanently", "302 Moved Temporarily", "303 See Other",
            "304 Not Modified", "305 Use Proxy", "307 Temporary Redirect",
            "400 Bad Request", "401 Unauthorized", "402 Payment Required", "403 Forbidden",
            "404 Not Found", "405 Method Not Allowed", "406 Not Acceptable",
            "407 Proxy Authentication Required", "408 Request Timeout", "409 Conflict", "410 Gone",
            "411 Length Required", "412 Precondition Failed", "413 Request Too Long",
            "414 Request-URI Too Long", "415 Unsupported Media Type",
            "416 Requested Range Not Satisfiable", "417 Expectation Failed",
            "500 Internal Server Error", "501 Not Implemented", "502 Bad Gateway",
            "503 Service Unavailable", "504 Gateway Timeout", "505 Http Version Not Supported" };
        for (String entry : entries) {
            // The first three characters become the key and the text after the space at index 3
            // becomes the phrase, so "404 Not Found" gives 404 mapped to "Not Found". This relies
            // on every entry starting with a three-digit code.
            TEXT.put(Integer.valueOf(entry.substring(0, 3)), entry.substring(4));
        }
    }

    private HttpStatus() {
    }

    /**
     * @return the reason phrase of the status code, or null for an unknown code
     */
    public static String getStatusText(int statusCode) {
        // Any code not in the list, such as 418, returns null rather than a default phrase.
        return TEXT.get(Integer.valueOf(statusCode));
    }
}
