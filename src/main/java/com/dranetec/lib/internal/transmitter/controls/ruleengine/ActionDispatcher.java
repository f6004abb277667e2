package com.dranetec.lib.internal.transmitter.controls.ruleengine;

/**
 * Generic action dispatcher
 */
public interface ActionDispatcher {
    /**
     * Rules treats a null result as no match and moves on to the next rule.
     */
    Object fire();
}
