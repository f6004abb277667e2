/*
 * Leaf test written as "lte,name,literal" that holds when the context value is at most the
 * literal; for example, "lte,x,10" is true for Integer 7 or 10 and false for 11.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.BaseType;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Variable;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class LTE extends Operation {
    public LTE() {
        super("lte");
    }

    @Override
    public LTE copy() {
        return new LTE();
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
        if (expectedValue.getType().equals(actualValue.getClass())) {
            // Both sides are unboxed, so numeric values are compared rather than Integer identity;
            // a Float literal such as "10.0" already failed the class check above.
            return actualValue <= (Integer) expectedValue.getValue();
        }
        return false;
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        // Same prefix form as Equals and GTE: operator, variable name, literal.
        if ((position + 2) < tokens.length) {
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
