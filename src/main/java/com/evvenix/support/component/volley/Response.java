package com.evvenix.support.component.volley;

/**
 * The callback pair some DAOs pass to GameApiClient: a Listener is a ResponseCallback (onStart,
 * then onResponse with the reply body as a String) and an ErrorListener is an ErrorCallback, so
 * both fit every GameApiClient method.
 */
public class Response {

    public static abstract class Listener<T> extends VolleyCallbacks.ResponseCallback<T> {
    }

    public interface ErrorListener extends VolleyCallbacks.ErrorCallback {
    }
}
