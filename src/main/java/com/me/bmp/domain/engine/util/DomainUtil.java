package com.me.bmp.domain.engine.util;

/**
 * Domain name helpers.
 */
public final
class DomainUtil {

    private DomainUtil() {
    }

    /**
     * Splits a domain into its dot-separated labels, left to right.
     */
    public static String[] splitLabels(final String domain) {
        // A regex split drops trailing empty labels, so "a.b." gives [a, b]. A leading dot gives
        // an empty first label.
        return domain.split("\\.");
    }
}
