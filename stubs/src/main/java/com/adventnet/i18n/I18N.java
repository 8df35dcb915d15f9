/*
 * Stands in for the host's i18n: the project has no message file, so a message is its key.
 * The locale comes from host.properties.
 */
package com.adventnet.i18n;

import java.util.Locale;
import stubs.HostConfig;

public class I18N {
    public static String getMsg(String key) {
        return key;
    }

    /**
     * The args are dropped here, while the host fills them into the message.
     */
    public static String getMsg(String key, Object[] args) {
        return key;
    }

    public static Locale getLocale() {
        return Locale.forLanguageTag(HostConfig.get("host.locale", "en-US"));
    }
}
