/*
 * Builds a map from a class's public non-static fields, inherited ones included, to their values
 * in a given object. Each get call makes a new adapter; nothing is cached.
 */
package tormeren.adapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an object's public instance fields into a map (name → value).
 */
public class ObjectAdapter {
    private final Class<?> type;

    private ObjectAdapter(Class<?> type) {
        this.type = type;
    }

    public static ObjectAdapter get(Class<?> type) {
        return new ObjectAdapter(type);
    }

    public Map<String, Object> toMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the order that getFields returns, and the JVM does not fix that
        // order.
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            // An object that is not an instance of type makes field.get throw
            // IllegalArgumentException.
            map.put(field.getName(), field.get(object));
        }
        return map;
    }
}
