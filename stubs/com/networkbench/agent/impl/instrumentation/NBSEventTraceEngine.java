/*
 * Stand-in for the networkbench (Tingyun APM) click tracer. The real agent records the time spent
 * in each click handler; this one records nothing and lets the handler run as it is.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }
}
