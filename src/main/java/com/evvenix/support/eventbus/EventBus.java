/*
 * Delivers posted objects to registered objects by reflection: post snapshots the subscriber list,
 * then, on the main thread, calls each still-registered subscriber's public onEvent methods whose
 * single parameter accepts the event. The list is guarded by its own monitor, so register,
 * unregister and post may come from any thread.
 */
package com.evvenix.support.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内的事件总线：页面用 register 登记自己，post 把事件交给所有登记者中参数类型与事件相符的
 * public void onEvent(事件类型) 方法，在主线程调用。
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * 登记一个接收者；重复登记只算一次
     */
    public void register(Object subscriber) {
        synchronized (subscribers) {
            if (subscriber != null && !subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    /**
     * 发送事件：在主线程依次调用接收者的 onEvent(事件类型) 方法，没有这个方法的接收者跳过
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        final List<Object> targets;
        synchronized (subscribers) {
            // Copying under the lock lets delivery iterate without holding it, so an onEvent may
            // register or unregister without breaking the loop.
            targets = new ArrayList<Object>(subscribers);
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : targets) {
                    synchronized (subscribers) {
                        // A subscriber unregistered after the post but before delivery is skipped.
                        if (!subscribers.contains(subscriber)) {
                            continue;
                        }
                    }
                    for (Method method : subscriber.getClass().getMethods()) {
                        Class<?>[] types = method.getParameterTypes();
                        if ("onEvent".equals(method.getName()) && types.length == 1
                                && types[0].isInstance(event)) {
                            try {
                                method.invoke(subscriber, event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        // From the main thread, delivery finishes before post returns; from any other thread it
        // runs later through the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }
}
