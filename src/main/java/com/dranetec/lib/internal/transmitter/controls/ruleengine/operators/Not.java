/*
 * Logical negation node: parse has the first registered symbol after its own position parsed onto
 * the stack, pops that node as its single operand, and returns the position the nested parse
 * reported.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class Not extends Operation {
    public Not() {
        super("not");
    }

    @Override
    public Not copy() {
        return new Not();
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        // Only rightOperand is set by parse; leftOperand stays null for this operator.
        return !rightOperand.interpret(context);
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        int pos = findNextExpression(tokens, position + 1, stack);

        rightOperand = stack.pop();
        stack.push(this);
        return pos;
    }
}
