/*
 * Stand-in for the ksoap2 library (not the library): written for this project from the way the app
 * calls it, because ksoap2 is not served by the package registries. See the README.
 */
package org.ksoap2.transport;

import java.io.IOException;

/**
 * The server answered with an HTTP error status.
 */
public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
