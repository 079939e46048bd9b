package org.ksoap2.transport;

import java.io.IOException;

/**
 * STAND-IN of the ksoap2 library (see org.ksoap2.transport.HttpTransportSE):
 * thrown when the server answers with an HTTP error status.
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
