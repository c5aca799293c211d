package com.rendato.util.net.http;

/**
 * Signals an HTTP protocol error (as opposed to an I/O failure).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1;

    public HttpException() {
    }

    public HttpException(String message) {
        super(message);
    }
}
