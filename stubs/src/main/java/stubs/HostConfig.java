/*
 * Stand-in for the host: the host's settings, read from host.properties on the class path.
 * A system property of the same name overrides a setting (tests set bsp.db.url this way).
 */
package stubs;

import java.io.InputStream;
import java.util.Properties;

public final class HostConfig {
    private static final Properties PROPS = new Properties();

    static {
        try (InputStream in = HostConfig.class.getResourceAsStream("/host.properties")) {
            if (in != null) {
                PROPS.load(in);
            }
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private HostConfig() {
    }

    public static String get(String key) {
        return System.getProperty(key, PROPS.getProperty(key));
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
