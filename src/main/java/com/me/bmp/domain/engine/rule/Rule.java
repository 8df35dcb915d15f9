package com.me.bmp.domain.engine.rule;

/**
 * A domain rule: the match pattern and whether it is an exception ('!') rule.
 */
public final
class Rule {

    private final String pattern;
    private final boolean exceptionRule;

    /**
     * The pattern is kept as given; exceptionRule marks a '!' rule.
     */
    public Rule(final String pattern, final boolean exceptionRule) {
        this.pattern = pattern;
        this.exceptionRule = exceptionRule;
    }
}
