/*
 * Checks two things. First, two rules built from pattern strings, one with a leading "!", are
 * indexed as an ArrayIndex. Second, a hand-built label tree resolves a domain to the exception
 * rule regardless of letter case.
 */
package com.me.bmp.domain.engine.index.tree;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.me.bmp.domain.engine.index.Index;
import com.me.bmp.domain.engine.index.array.ArrayIndex;
import com.me.bmp.domain.engine.index.array.ArrayIndexFactory;
import com.me.bmp.domain.engine.rule.Rule;
import com.me.bmp.domain.engine.rule.RuleFactory;

import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;

public class DomainRuleIndexTest {

    @Test
    public void rulesIndexAndLabelTree() {
        RuleFactory factory = new RuleFactory();
        Rule rule = factory.build("example.com");
        Rule exception = factory.build("!www.example.com");
        Index index = new ArrayIndexFactory().build(Arrays.asList(rule, exception));
        assertTrue(index instanceof ArrayIndex);

        RuleNode root = new RuleNode("", null);
        RuleNode com = new RuleNode("COM", null);
        RuleNode example = new RuleNode("Example", rule);
        root.addChild(com);
        com.addChild(example);
        example.addChild(new RuleNode("www", exception));

        Deque<String> labels = root.convertDomain("WWW.example.Com");
        RuleNode node = root;
        // The deque from convertDomain is consumed from its end, so the walk starts at the
        // top-level label: COM, then example, then www, ending on the exception's node.
        while (!labels.isEmpty()) {
            node = node.getChild(labels.removeLast());
        }
        assertSame(exception, node.getRule());
        // A child created as "Example" is found by "EXAMPLE", so the test expects lookups to
        // ignore case.
        assertSame(rule, com.getChild("EXAMPLE").getRule());
    }
}
