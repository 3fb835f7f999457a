package com.evvenix.support.component.volley;

import com.evvenix.bean.BaseBean;

/**
 * What a DAO reports to its screen. requestId is the id the screen passed with the request, so
 * one listener can tell several requests apart.
 */
public interface ResponseListener {

    void onStart(int requestId);

    void onSuccess(int requestId, BaseBean bean);

    void onError(VolleyError error, int requestId);
}
