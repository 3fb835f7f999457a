/*
 * Stand-in for the networkbench (Tingyun APM) AsyncTask wrapper. The real agent times the task;
 * this one starts it straight away with AsyncTask.execute.
 */
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
        return task.execute(params);
    }
}
