package com.me.bmp.domain.engine.index.array;

import com.me.bmp.domain.engine.index.Index;
import com.me.bmp.domain.engine.rule.Rule;

import java.util.List;

/**
 * Index that keeps the rules in a plain list.
 */
public final
class ArrayIndex implements Index {

    private final List<Rule> rules;

    /**
     * The list is kept as given, not copied.
     */
    ArrayIndex(final List<Rule> rules) {
        this.rules = rules;
    }
}
