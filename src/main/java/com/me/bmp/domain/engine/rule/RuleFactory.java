/*
 * Builds a Rule from a domain string, treating a leading '!' as an exception marker.
 */
package com.me.bmp.domain.engine.rule;

public final
class RuleFactory {

    public Rule build(final String domain) {
        // An empty domain makes charAt(0) throw; "!a.b" gives pattern "a.b" with exception true.
        final boolean exceptionRule = domain.charAt(0) == '!';
        final String matchPattern = exceptionRule ? domain.substring(1) : domain;
        return new Rule(matchPattern, exceptionRule);
    }

}
