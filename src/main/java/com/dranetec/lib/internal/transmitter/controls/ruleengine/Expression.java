package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

/**
 * Implements an expression.
 * Implemented as the interpreter pattern, to work as a tree of expression.
 * Should be built as AST using {@link ExpressionParser}
 */
public interface Expression {
    /**
     * Evaluates against variable values looked up by name in the context.
     */
    boolean interpret(Map<String, Object> context);
}
