package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

/**
 * The name of a fact; operators look its value up in the context.
 */
public class Variable implements Expression {
    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A bare variable always interprets as true, like a bare literal.
     */
    @Override
    public boolean interpret(Map<String, Object> context) {
        return true;
    }
}
