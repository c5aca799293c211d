package com.rendato.util.net.http;

import java.net.URL;

/**
 * The HTTP GET method.
 */
public class GetMethod extends HttpMethod {

    /**
     * @param path a path relative to the URL base, or a full URL
     */
    public GetMethod(String path) {
        super(resolve(path));
    }

    public GetMethod(URL url) {
        super(url);
    }

    public String getName() {
        return "GET";
    }
}
