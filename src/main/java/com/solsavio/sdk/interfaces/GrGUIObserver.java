/*
 * Both methods carry an untyped object, which implementers cast themselves.
 */
package com.solsavio.sdk.interfaces;

/**
 * 界面数据观察者
 */
public interface GrGUIObserver {

    void OnDataUpdate(Object object);

    void notifyData(Object object);
}
