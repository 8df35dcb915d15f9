/*
 * Abstracts how a list of rules becomes an Index, so the index implementation can be swapped.
 */
package com.me.bmp.domain.engine.index;

import com.me.bmp.domain.engine.rule.Rule;

import java.util.List;

public interface IndexFactory {

    Index build(final List<Rule> rules);

}
