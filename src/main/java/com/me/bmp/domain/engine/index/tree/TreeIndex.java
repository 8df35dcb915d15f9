package com.me.bmp.domain.engine.index.tree;

import java.util.Locale;

/**
 * Tree index over domain labels; node labels are compared in canonical (lower-case) form.
 */
public final
class TreeIndex {

    static String getCanonicalLabel(final String label) {
        // Locale.ROOT gives the same lower case under any default locale.
        return label.toLowerCase(Locale.ROOT);
    }
}
