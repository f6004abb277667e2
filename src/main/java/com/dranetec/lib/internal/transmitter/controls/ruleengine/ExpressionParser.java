/*
 * Builds an Expression tree from comma-separated prefix tokens by scanning them right to left, so
 * an operator's operands are already on the stack when it is reached; each registered symbol is
 * parsed by a fresh copy from the registry.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operations;

import java.util.Stack;

/**
 * Creates Expression tree from a token string. All tokens should be separated by comma
 */
public class ExpressionParser {

    private static final Operations operations = Operations.INSTANCE;


    public static Expression fromString(String expression) {
        Stack<Expression> stack = new Stack<>();
        String[] tokens = expression.split(",");
        Operation currentOperation;
        for (int i = tokens.length - 1; i >= 0; i--) {
            currentOperation = operations.getOperation(tokens[i]);
            if (currentOperation != null) {
                i = currentOperation.copy().parse(tokens, i, stack);
            }
        }
        // When no token is a registered symbol, the stack stays empty and pop throws
        // EmptyStackException.
        return stack.pop();
    }

}
