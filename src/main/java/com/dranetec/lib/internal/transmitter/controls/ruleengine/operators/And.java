/*
 * Logical AND node that takes both operands from the stack. Example: for "and,eq,a,1,eq,b,2" the
 * right-to-left scan pushes eq(b,2) and then eq(a,1), so And pops eq(a,1) as left and eq(b,2) as
 * right.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class And extends Operation {
    public And() {
        super("and");
    }

    @Override
    public And copy() {
        return new And();
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        // Short-circuits: the right operand is skipped when the left one is false.
        return leftOperand.interpret(context) && rightOperand.interpret(context);
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        Expression expr1 = stack.pop();
        Expression expr2 = stack.pop();

        leftOperand = expr1;
        rightOperand = expr2;
        stack.push(this);

        return position;
    }
}
