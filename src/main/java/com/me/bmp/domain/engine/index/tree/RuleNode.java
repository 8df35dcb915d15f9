package com.me.bmp.domain.engine.index.tree;

import com.me.bmp.domain.engine.rule.Rule;

/**
 * Tree node that holds the rule ending at its label, or null.
 */
final
class RuleNode extends Node<RuleNode> {

    private final Rule rule;

    /**
     * rule is null when no rule ends at this node's label.
     */
    RuleNode(final String label, final Rule rule) {
        super(label);
        this.rule = rule;
    }

    @Override
    Rule getRule() {
        return rule;
    }
}
