/*
 * Turns an alternating key, value argument list into a Bundle, choosing the typed put method from
 * each value's runtime class. Values that match none of the built-in checks fall back to a put
 * method found by reflection over Bundle's public methods.
 */
package com.solroria.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to make it easier to instantiate bundles.
 */
public final class BundleBuilder {

    /**
     * Maps each wrapper class to its primitive so that findPutMethod can match, for example,
     * putInt(String, int) for an Integer value.
     */
    private static final Map primitiveTypes = new HashMap();
    static {
        primitiveTypes.put(Boolean.class, Boolean.TYPE);
        primitiveTypes.put(Byte.class, Byte.TYPE);
        primitiveTypes.put(Short.class, Short.TYPE);
        primitiveTypes.put(Integer.class, Integer.TYPE);
        primitiveTypes.put(Long.class, Long.TYPE);
        primitiveTypes.put(Double.class, Double.TYPE);
        primitiveTypes.put(Float.class, Float.TYPE);
    }

    /**
     * Fetched once when the class loads; getMethods includes inherited public methods.
     */
    private static final Method[] bundleMethods = Bundle.class.getMethods();

    public static Bundle newBundle(Object... arguments) {
        return buildBundle(arguments);
    }

    private static Bundle buildBundle(Object... arguments) {
        Bundle result = new Bundle();
        if (arguments != null) {
            // Keys sit at even indexes and must be Strings, or a ClassCastException is thrown; an
            // odd count throws at the last key. For example, ("id", 5, "name", "x") gives
            // putInt("id", 5) and putString("name", "x"). A null array gives an empty Bundle.
            for (int keyIndex = 0; keyIndex < arguments.length; keyIndex += 2) {
                String key = (String) arguments[keyIndex];
                Object value = arguments[keyIndex + 1];
                // A null value still records the key, through putSerializable.
                if (value == null) {
                    result.putSerializable(key, null);
                } else if (value instanceof Parcelable) {
                    result.putParcelable(key, (Parcelable)value);
                } else if (value instanceof Boolean) {
                    result.putBoolean(key, (Boolean) value);
                } else if (value instanceof Byte) {
                    result.putByte(key, (Byte) value);
                } else if (value instanceof Short) {
                    result.putShort(key, (Short) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    result.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    result.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    result.putFloat(key, (Float) value);
                } else if (value instanceof Character) {
                    result.putChar(key, (Character) value);
                } else if (value instanceof String) {
                    result.putString(key, (String) value);
                }  else if (value instanceof CharSequence) {
                    result.putCharSequence(key, (CharSequence) value);
                }  else if (value instanceof Serializable) {
                    result.putSerializable(key, (Serializable) value);
                } else {
                    // Fall back to a matching put method found by reflection
                    try {
                        // Both a missing method and a failing invoke end up as an
                        // IllegalArgumentException naming the value's class.
                        Method putMethod = findPutMethod(value);
                        putMethod.invoke(result, key, value);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Values of type " + value.getClass() + " not supported yet", e);
                    }
                }
            }
        }

        return result;
    }

    private static Method findPutMethod(Object value) {

        for (Method method : bundleMethods) {
            Class[] parameterTypes = method.getParameterTypes();
            // The second parameter must equal the value's class or its primitive exactly, so a put
            // method taking a supertype or an interface does not match. The first match in
            // getMethods order is used.
            if (parameterTypes.length == 2 &&
                    method.getName().startsWith("put") &&
                    parameterTypes[0].equals(String.class) &&
                    (
                            parameterTypes[1].equals(value.getClass()) ||
                                    parameterTypes[1].equals(primitiveTypes.get(value.getClass()))
                    )
                    ) {
                return method;
            }
        }

        throw new IllegalArgumentException("Values of type " + value.getClass() + " not supported yet");
    }

}
