package com.me.bmp.domain.engine.index;

/**
 * A lookup index over domain rules.
 */
public interface Index {
}
