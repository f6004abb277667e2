/*
 * Keeps rules in insertion order; eval asks each rule in turn and returns the first non-null
 * result, so earlier rules take priority.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manages the set of rules of arbitrary complexity.
 *
 * @see Rule
 */
public class Rules {
    private List<Rule> ruleList;

    public Rules() {
        ruleList = new ArrayList<>();
    }

    public void addRule(Rule rule) {
        ruleList.add(rule);
    }

    public void clear() {
        ruleList.clear();
    }

    public Object eval(Map<String, Object> context) {
        Object result;
        for (Rule rule : ruleList) {
            result = rule.eval(context);
            // A dispatcher that returns null makes its rule count as unmatched and evaluation
            // moves on; an empty list or no match returns null.
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return ruleList.isEmpty();
    }
}
