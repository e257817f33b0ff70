// Stand-in for the engine's dialect parser: reads the dialect name from a JDBC URL.
package io.oblevik.runtime.sql.dialect;

import java.util.List;

public final class DialectParser {

    private static final List<String> DIALECTS = List.of("h2", "postgresql", "mariadb", "mysql", "oracle", "sqlserver");

    private DialectParser() {
    }

    public static String getDatabaseDialect(String url) {
        if (url != null) {
            for (String dialect : DIALECTS) {
                if (url.startsWith("jdbc:" + dialect + ":")) {
                    return dialect;
                }
            }
        }
        throw new IllegalArgumentException("cannot read the database dialect from url: " + url);
    }

    /**
     * A configured dialect wins over the URL.
     */
    public static String getDatabaseDialect(String url, String configuredDialect) {
        if (configuredDialect != null && !configuredDialect.isBlank()) {
            return configuredDialect.trim().toLowerCase();
        }
        return getDatabaseDialect(url);
    }
}
