/*
 * Pairs a list of expressions with one dispatcher. eval returns the dispatcher's result as soon as
 * any expression is true, which makes the list act as an OR. It returns null when none match or
 * the list is empty.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rule {

    private List<Expression> expressions;
    private ActionDispatcher dispatcher;

    private Rule(List<Expression> expressions, ActionDispatcher dispatcher) {
        this.expressions = expressions;
        this.dispatcher = dispatcher;
    }

    Object eval(Map<String, Object> context) {
        for (Expression expr : expressions) {
            if (expr.interpret(context)) {
                return dispatcher.fire();
            }
        }
        return null;
    }

    public static class Builder {
        private List<Expression> expressions = new ArrayList<>();
        private ActionDispatcher dispatcher;

        /**
         * The builder's list is passed without copying, so expressions added to this builder later
         * also appear in rules it has already built.
         */
        public Rule build() {
            return new Rule(expressions, dispatcher);
        }

        public Builder withDispatcher(ActionDispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder withExpression(Expression expression) {
            expressions.add(expression);
            return this;
        }
    }

}
