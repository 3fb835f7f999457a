package com.evvenix.support.component.volley;

/**
 * The two callbacks of a request. Both run on the main thread.
 */
public class VolleyCallbacks {

    /**
     * onStart runs once the request is sent (or answered from the cache); onResponse receives the
     * reply body as a String.
     */
    public static abstract class ResponseCallback<T> {
        public void onStart() {
        }

        public abstract void onResponse(T response);
    }

    public interface ErrorCallback {
        void onErrorResponse(VolleyError error);
    }
}
