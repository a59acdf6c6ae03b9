/*
 * Calls methods by name through reflection, matching them to the argument types, and fetches a
 * channel's streams from the channel server over HTTP.
 */
package com.quatetec.plugin.sources;

import com.quatetec.plugin.cache.ValueStore;
import com.quatetec.plugin.config.ConfigStore;
import com.quatetec.plugin.utils.HttpRequest;
import com.quatetec.plugin.utils.PluginLogger;
import com.quatetec.plugin.utils.UrlHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectInvoker {
    /**
     * Arguments arrive boxed, so an int parameter has to accept an Integer; this maps each
     * primitive to its wrapper.
     */
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }

    /**
     * Invokes the method of that name, declared by cls or a superclass, whose parameters take the
     * args; a null receiver calls a static method.
     */
    public static Object invoke(Object receiver, Class<?> cls, String name, Object[] args) throws Exception {
        // Searches cls first, then each superclass, and the first match wins; overloads within one
        // class are tried in getDeclaredMethods order, which is unspecified.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && takes(method.getParameterTypes(), args)) {
                    // Lets private and package-private methods be called as well.
                    method.setAccessible(true);
                    return method.invoke(receiver, args);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? BOXES.get(types[i]) : types[i];
            // A null argument fits any reference parameter but no primitive one; an Integer 5 fits
            // int or Object, but not long.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A channel's streams from the channel server; null when the load fails.
     */
    public static byte[] getStreams(String channelId) {
        try {
            // The live config's channel value takes precedence over the host_base_domain param.
            String base = ConfigStore.getString("channel", ValueStore.getString("host_base_domain"));
            return HttpRequest.get(base + UrlHelper.getPath(channelId)).useCaches(true)
                    .connectTimeout(5000).readTimeout(5000).bytes();
        } catch (Throwable t) {
            PluginLogger.e("getStreams exp", t);
            return null;
        }
    }
}
