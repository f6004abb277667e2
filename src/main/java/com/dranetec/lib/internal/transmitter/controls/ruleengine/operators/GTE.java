/*
 * Leaf test written as "gte,name,literal" that holds when the context value is at least the
 * literal; for example, "gte,x,10" is true for Integer 10 or 12 and false for 9.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.BaseType;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Variable;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class GTE extends Operation {
    public GTE() {
        super("gte");
    }

    @Override
    public GTE copy() {
        return new GTE();
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        // The context value is cast to Integer, so a non-Integer value throws ClassCastException;
        // a missing key returns false.
        Integer actualValue = (Integer) context.get(((Variable) leftOperand).getName());
        if (actualValue == null) {
            return false;
        }

        BaseType<?> expectedValue = (BaseType<?>) rightOperand;
        // The literal must also have parsed as Integer, so a literal token such as "10.0", which
        // parses to Float, makes the test false.
        if (expectedValue.getType().equals(actualValue.getClass())) {
            return (Integer) expectedValue.getValue() <= actualValue;
        }
        return false;
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        if (position >= 0 && (position + 2) < tokens.length) {
            String varName = tokens[position + 1];
            leftOperand = new Variable(varName);
            rightOperand = BaseType.getBaseType(tokens[position + 2]);
            stack.push(this);
        } else {
            throw new IllegalArgumentException("Cannot assign value to variable");
        }

        return position;
    }
}
