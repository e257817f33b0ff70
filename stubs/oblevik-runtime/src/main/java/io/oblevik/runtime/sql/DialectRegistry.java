// Stand-in for the engine's dialect registry: the known dialects by name and the process-wide schema.
package io.oblevik.runtime.sql;

import java.util.Map;

public class DialectRegistry {

    private static final Map<String, RuntimeDialect> DIALECTS = Map.of(
            "h2", new RuntimeDialect("org.h2.Driver", "SELECT 1", "org.hibernate.dialect.H2Dialect"),
            "postgresql", new RuntimeDialect("org.postgresql.Driver", "SELECT 1", "org.hibernate.dialect.PostgreSQLDialect"),
            "mariadb", new RuntimeDialect("org.mariadb.jdbc.Driver", "SELECT 1", "org.hibernate.dialect.MariaDBDialect"),
            "mysql", new RuntimeDialect("com.mysql.cj.jdbc.Driver", "SELECT 1", "org.hibernate.dialect.MySQLDialect"),
            "oracle", new RuntimeDialect("oracle.jdbc.OracleDriver", "SELECT 1 FROM DUAL", "org.hibernate.dialect.OracleDialect"),
            "sqlserver", new RuntimeDialect("com.microsoft.sqlserver.jdbc.SQLServerDriver", "SELECT 1", "org.hibernate.dialect.SQLServerDialect"));

    private static volatile String schema;

    private String dialect;

    public static void setSchema(String schema) {
        DialectRegistry.schema = schema;
    }

    public static RuntimeDialect getDialectFor(String name) {
        RuntimeDialect runtimeDialect = name == null ? null : DIALECTS.get(name.toLowerCase());
        if (runtimeDialect == null) {
            throw new IllegalArgumentException("unsupported dialect: " + name);
        }
        return runtimeDialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public DialectTemplate create() {
        return new DialectTemplate(getDialectFor(dialect));
    }
}
