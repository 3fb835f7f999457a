/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). The real SDK keeps a connection to
 * Getui's push servers, which can't be had here. This one gives the device a client id (made once
 * and kept in SharedPreferences) and hands it, like the real SDK, to the app's push receiver as a
 * broadcast: int extra "action" = 10002 with String "clientid". A push message reaches the same
 * receiver as "action" = 10001 with byte[] "payload" (see deliverPayload). The broadcasts carry
 * the action ACTION_PUSH and this app's package, so the manifest must register the receiver for
 * that action.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    /** Intent action of the broadcasts to the app's push receiver (AppConfig.GETUI_RECEIVER_ACTION). */
    private static final String ACTION_PUSH = "GetuiReceiver";

    /** Value of the "action" extra for a push message; its bytes are in "payload". */
    private static final int GET_MSG_DATA = 10001;

    /** Value of the "action" extra for the client id; the id is in "clientid". */
    private static final int GET_CLIENTID = 10002;

    private static final String TAG = "PushManager";

    private static final String PREFS = "igexin_push";

    private static final String KEY_CLIENT_ID = "clientid";

    private static final String KEY_ALIAS = "alias";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the push service: makes sure the device has a client id and tells the receiver.
     */
    public void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String clientId = getClientid(appContext);
        Intent intent = newReceiverIntent(appContext);
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        appContext.sendBroadcast(intent);
    }

    /**
     * Binds an alias (the user id) to this device's client id. Returns false for an empty alias.
     */
    public boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.length() == 0) {
            return false;
        }
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        Log.d(TAG, "alias " + alias + " bound to " + getClientid(context));
        return true;
    }

    private String getClientid(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            // 32 hex digits, the form of a Getui client id
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * The push channel of this stand-in: hands a message payload to the app's receiver the way the
     * real SDK does when a transparent message arrives from the push server.
     */
    public void deliverPayload(Context context, byte[] payload) {
        Intent intent = newReceiverIntent(context);
        intent.putExtra("action", GET_MSG_DATA);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }

    private static Intent newReceiverIntent(Context context) {
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
