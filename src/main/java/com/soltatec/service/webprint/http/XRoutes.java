/*
 * Maps exact path strings to callbacks that turn an XHttpRequest into an XHttpResponse. A route is
 * either a Callback or a class plus a method name, and CallbackController calls that method by
 * reflection. It uses one instance, created on first use and shared by all later requests to that
 * route.
 */
package com.soltatec.service.webprint.http;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class XRoutes {
    private final Map<String, Callback> callbacks;

    public XRoutes() {
        callbacks = new HashMap<>();
    }

    public <V> XRoutes add(String url, Callback callback) {
        // Adding the same path again replaces the earlier callback.
        callbacks.put(url, callback);
        return this;
    }

    public <V> XRoutes add(String url, Class<V> classOf, String function) {
        return add(url, new CallbackController<>(classOf, function));
    }

    public Callback get(String url) {
        return callbacks.get(url);
    }

    // Interfaces

    public interface Callback {
        XHttpResponse call(XHttpRequest request) throws Exception;
    }

    // Classes

    public static class CallbackController<T> implements Callback {
        public final Class<T> classOf;
        public final String function;
        private Object instance;

        public CallbackController(Class<T> classOf, String function) {
            this.classOf = classOf;
            this.function = function;
        }

        public Object getInstance() throws Exception {
            if (instance == null) {
                // The instance is created on the first call with the no-argument constructor and
                // reused afterwards.
                instance = classOf.newInstance();
            }

            return instance;
        }

        @Override
        public XHttpResponse call(XHttpRequest request) throws Exception {
            // The named method must be public and take exactly one XHttpRequest; it is looked up
            // on every call, and its result is cast to XHttpResponse.
            Method method = classOf.getMethod(function, XHttpRequest.class);
            return (XHttpResponse) method.invoke(getInstance(), request);
        }
    }
}
