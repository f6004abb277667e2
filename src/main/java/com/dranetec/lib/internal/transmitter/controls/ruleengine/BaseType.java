/*
 * Leaf of the expression tree that carries a typed literal parsed from one token; comparison
 * operators read its type and value, while interpret ignores the context and always returns true.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

public class BaseType<T> implements Expression {
    public Class<T> type;
    public T value;

    private BaseType(T value, Class<T> type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Tries Boolean, then Float, then Integer, and falls back to the raw String: "true" gives
     * Boolean, "1.5" gives Float, "v1.2" and "abc" give String, and "42" gives Integer. Only
     * lowercase true and false count, so "TRUE" becomes a String. A null token throws
     * IllegalArgumentException.
     */
    public static BaseType<?> getBaseType(String token) {
        if (token == null) {
            throw new IllegalArgumentException("The provided string must not be null");
        }

        if ("true".equals(token) || "false".equals(token)) {
            return new BaseType<>(Boolean.parseBoolean(token), Boolean.class);
        }

        if (token.contains(".")) {
            // some method to parse float
            try {
                return new BaseType<>(Float.parseFloat(token), Float.class);
            } catch (Exception e) {
                return new BaseType<>(token, String.class);
            }
        }

        try {
            return new BaseType<>(Integer.parseInt(token), Integer.class);
        } catch (Exception e) {
            return new BaseType<>(token, String.class);
        }
    }

    public Class<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        return true;
    }
}
