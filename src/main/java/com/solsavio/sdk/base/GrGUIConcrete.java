/*
 * Process-wide registry of observers: addObserver and removeObserver change a static list under
 * the class lock, and notifyData passes one object to every registered observer.
 */
package com.solsavio.sdk.base;

import com.solsavio.sdk.interfaces.GrGUIObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open GUI observers; notifyData hands an object to each of them.
 */
public class GrGUIConcrete {

    private static final List<GrGUIObserver> observers = new ArrayList<GrGUIObserver>();

    public static synchronized void addObserver(GrGUIObserver observer) {
        // Duplicates, as judged by equals, are ignored, so an observer is never notified twice.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Removes every observer of the given class.
     */
    public static synchronized void removeObserver(Class<?> cls) {
        // Walks backwards so removing an element doesn't skip the one after it; only an exact
        // class match is removed, not subclasses.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).getClass() == cls) {
                observers.remove(i);
            }
        }
    }

    public static void notifyData(Object object) {
        List<GrGUIObserver> copy;
        synchronized (GrGUIConcrete.class) {
            // Works on a snapshot, so observers can add or remove during a callback without a
            // ConcurrentModificationException, and callbacks run outside the lock.
            copy = new ArrayList<GrGUIObserver>(observers);
        }
        for (GrGUIObserver observer : copy) {
            // Callbacks run on the caller's thread, in the order the observers were registered.
            observer.OnDataUpdate(object);
        }
    }
}
