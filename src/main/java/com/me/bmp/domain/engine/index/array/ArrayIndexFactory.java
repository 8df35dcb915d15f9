/*
 * Stateless IndexFactory that wraps the given rules in an ArrayIndex; one instance can build any
 * number of indexes.
 */
package com.me.bmp.domain.engine.index.array;

import com.me.bmp.domain.engine.index.Index;
import com.me.bmp.domain.engine.index.IndexFactory;
import com.me.bmp.domain.engine.rule.Rule;

import java.util.List;

public final
class ArrayIndexFactory implements IndexFactory {

    @Override
    public Index build(final List<Rule> rules) {
        return new ArrayIndex(rules);
    }

}
