package com.evvenix.support.component.volley;

/**
 * A request that failed: no answer, a refused connection, a timeout or an HTTP error status.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(String message) {
        super(message);
    }
}
