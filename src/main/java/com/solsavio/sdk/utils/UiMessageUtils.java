/*
 * Works as an in-process message bus: any thread calls send, and the message is wrapped and handed
 * to the main thread. dispatch then calls every registered UiMessageCallback in registration
 * order. The listener list is the only shared state and every access locks on it, while callbacks
 * run outside the lock, so they can add or remove listeners without deadlocking.
 */
package com.solsavio.sdk.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 内部消息总线（单例）：send 的消息在主线程分发给所有监听者。
 * 消息 id 见各发送方（如 -995 登录成功、100001 确认退出）。
 */
public class UiMessageUtils {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UiMessageUtils instance;

    private final List<UiMessageCallback> listeners = new ArrayList<>();

    private UiMessageUtils() {
    }

    public static UiMessageUtils getInstance() {
        if (instance == null) {
            synchronized (UiMessageUtils.class) {
                if (instance == null) {
                    instance = new UiMessageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 添加监听，重复添加同一个监听只保留一次
     */
    public void addListener(UiMessageCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (listeners) {
            // contains uses equals, so the same callback instance is stored once and a single
            // removeListener undoes any number of adds.
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    public void removeListener(UiMessageCallback callback) {
        synchronized (listeners) {
            // Removing a callback that is not registered, or null, changes nothing.
            listeners.remove(callback);
        }
    }

    public void send(int id) {
        send(id, null);
    }

    /**
     * 发送消息：在主线程调用时立即分发，否则投递到主线程
     *
     * @param id  消息 id
     * @param obj 附带对象，可为 null
     */
    public void send(int id, Object obj) {
        final UiMessage message = new UiMessage(id, obj);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(UiMessage message) {
        List<UiMessageCallback> copy;
        synchronized (listeners) {
            // Iterating over a snapshot lets callbacks change the list during dispatch without a
            // ConcurrentModificationException. Listeners added meanwhile receive the next message,
            // not this one.
            copy = new ArrayList<>(listeners);
        }
        for (UiMessageCallback callback : copy) {
            // 分发过程中被移除的监听不再收到消息
            synchronized (listeners) {
                if (!listeners.contains(callback)) {
                    continue;
                }
            }
            callback.handleMessage(message);
        }
    }

    /**
     * 消息监听
     */
    public interface UiMessageCallback {
        void handleMessage(@NonNull UiMessage msg);
    }

    /**
     * 消息：id 与附带对象
     */
    public static class UiMessage {
        private final int id;
        private final Object object;

        UiMessage(int id, Object object) {
            this.id = id;
            this.object = object;
        }

        public int getId() {
            return id;
        }

        public Object getObject() {
            return object;
        }
    }
}
