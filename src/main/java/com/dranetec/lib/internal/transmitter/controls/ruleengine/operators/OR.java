/*
 * Logical OR node: parse pops the expression already on the stack as its left operand, then has
 * the first registered symbol after its own position parsed and pops that node as its right
 * operand.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class OR extends Operation {
    public OR() {
        super("or");
    }

    @Override
    public OR copy() {
        return new OR();
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        // Short-circuits, so the right operand is evaluated only when the left one is false.
        return leftOperand.interpret(context) || rightOperand.interpret(context);
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        Expression expr1 = stack.pop();
        int pos = findNextExpression(tokens, position + 1, stack);
        Expression expr2 = stack.pop();

        leftOperand = expr1;
        rightOperand = expr2;
        stack.push(this);

        // The returned index is the nested parse's result, and the caller's loop continues from
        // that index.
        return pos;
    }
}
