/*
 * Wraps player callback listeners in dynamic proxies that move every call onto the main thread.
 * Each factory builds a java.lang.reflect.Proxy over the interfaces the listener's class declares,
 * backed by a handler that posts the call as a Runnable to a Handler bound to the application's
 * main Looper. The proxy returns null at once, so the listener runs later, in posting order, and
 * callers never see its return value.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.os.Handler;

import com.lanlevan.vrcamera.application.App;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PanoPlayerProxies {
    /*
     * 创建IPanoPlayerListener回调代理，回调切换到主线程执行
     */
    public static IPanoPlayerListener createListenerProxy(IPanoPlayerListener listener) {
        ClassLoader classLoader = listener.getClass().getClassLoader();
        Class<?>[] interfaces = listener.getClass().getInterfaces();
        InvocationHandler invocationHandler = new PanoListenerHandler(listener);
        // The cast succeeds only if the listener's own class, not just a superclass, declares
        // IPanoPlayerListener, because getInterfaces lists only directly declared interfaces.
        return (IPanoPlayerListener) Proxy.newProxyInstance(classLoader, interfaces, invocationHandler);
    }

    /*
     * 创建IPanoPlayerVideoPluginListener插件回调代理，回调切换到主线程执行
     */
    public static IPanoPlayerVideoPluginListener createPluginListenerProxy(IPanoPlayerVideoPluginListener listener) {
        ClassLoader classLoader = listener.getClass().getClassLoader();
        Class<?>[] interfaces = listener.getClass().getInterfaces();
        InvocationHandler invocationHandler = new PluginListenerHandler(listener);
        return (IPanoPlayerVideoPluginListener) Proxy.newProxyInstance(classLoader, interfaces, invocationHandler);
    }

    private static class PanoListenerHandler implements InvocationHandler {
        private IPanoPlayerListener listener;
        /**
         * Created along with the handler, so App.getContext must already return a context when a
         * proxy is built.
         */
        private Handler mainHandler = new Handler(App.getContext().getMainLooper());

        public PanoListenerHandler(IPanoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures, including exceptions thrown by the listener itself (wrapped in
                        // InvocationTargetException), are printed and swallowed so they never
                        // propagate out of the posted Runnable.
                        method.invoke(listener, args);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            };

            mainHandler.post(runnable);
            return null;
        }
    }

    /**
     * Same scheme as PanoListenerHandler, for video plugin callbacks.
     */
    private static class PluginListenerHandler implements InvocationHandler {
        private IPanoPlayerVideoPluginListener listener;
        private Handler handler = new Handler(App.getContext().getMainLooper());

        public PluginListenerHandler(IPanoPlayerVideoPluginListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(listener, args);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            };

            handler.post(runnable);
            return null;
        }
    }
}
