/*
 * Base for operator nodes. The registry keeps one prototype per symbol, and copy gives each parse
 * a fresh node, so the operand fields set by parse are never shared between trees.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operation;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;

import java.util.Stack;

public abstract class Operation implements Expression {
    protected Expression leftOperand = null;
    protected Expression rightOperand = null;
    protected String symbol;

    public Operation(String symbol) {
        this.symbol = symbol;
    }

    public abstract Operation copy();

    /**
     * Scans forward from startPos for the first registered symbol, parses it with a fresh copy
     * onto the same stack and returns that parse's position; returns null when no later token is
     * registered.
     */
    protected Integer findNextExpression(String[] tokens, int startPos, Stack<Expression> stack) {
        Operation currentOperation;

        Operations operations = Operations.INSTANCE;
        for (int i = startPos; i < tokens.length; i++) {
            currentOperation = operations.getOperation(tokens[i]);
            if (currentOperation != null) {
                return currentOperation.copy().parse(tokens, i, stack);
            }
        }
        return null;
    }

    public String getSymbol() {
        return symbol;
    }


    /**
     * Implementations take their operands from the tokens or the stack, push this node, and return
     * the index from which the caller's loop continues.
     */
    public abstract int parse(String[] tokens, int position, Stack<Expression> stack);
}
