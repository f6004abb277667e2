/*
 * Singleton registry mapping symbols to prototype operations; it starts empty, so every lookup
 * returns null until operations are registered.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registry of supported operations.
 */
public enum Operations {
    INSTANCE;

    private final Map<String, Operation> operations;

    private Operations() {
        operations = new HashMap<>();
    }

    /**
     * Returns the set of defined operations
     */
    public Set<String> getDefinedSymbols() {
        return operations.keySet();
    }

    public Operation getOperation(String symbol) {
        return operations.get(symbol);
    }

    /**
     * The first registration for a symbol wins; later ones are ignored rather than replacing it.
     */
    public void registerOperation(Operation operation) {
        if (!operations.containsKey(operation.getSymbol())) {
            operations.put(operation.getSymbol(), operation);
        }
    }

    /**
     * Registers under an alias that may differ from the operation's own symbol, with the same
     * first-wins rule.
     */
    public void registerOperation(Operation operation, String symbol) {
        if (!operations.containsKey(symbol)) {
            operations.put(symbol, operation);
        }
    }
}
