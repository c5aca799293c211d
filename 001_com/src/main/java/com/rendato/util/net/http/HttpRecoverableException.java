package com.rendato.util.net.http;

/**
 * An exception that indicates an error that prevented the completion of an
 * HTTP request, but following the same course of action could lead to success.
 *
 */

public class HttpRecoverableException extends HttpException {
    /**
     * Serial form version; change it only when the serialized fields change.
     */
    private static final long serialVersionUID = 1;

    public HttpRecoverableException() {
    }

    public HttpRecoverableException(String message) {
        super(message);
    }
}
