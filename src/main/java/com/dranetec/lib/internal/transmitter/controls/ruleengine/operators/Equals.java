/*
 * Leaf comparison written as "eq,name,literal": parse reads the two tokens after its own position,
 * and interpret looks the name up in the context and compares that value with the literal.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.BaseType;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Variable;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

public class Equals extends Operation {
    public Equals() {
        super("eq");
    }

    @Override
    public Equals copy() {
        return new Equals();
    }

    @Override
    public boolean interpret(Map<String, Object> context) {
        Object actualValue = context.get(((Variable) leftOperand).getName());
        if (actualValue == null) {
            return false;
        }

        BaseType<?> expectedValue = (BaseType<?>) rightOperand;
        // Classes must match exactly. The literal "5" parses to Integer, so an Integer 5 in the
        // context matches, but a Long 5 or a String "5" does not; a missing key also gives false.
        if (expectedValue.getType().equals(actualValue.getClass())) {
            return expectedValue.getValue().equals(actualValue);
        }
        return false;
    }

    @Override
    public int parse(String[] tokens, int position, Stack<Expression> stack) {
        // Throws IllegalArgumentException when fewer than two tokens follow the symbol; for
        // example, "a,eq,x" has eq at index 1 and only one token after it.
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
