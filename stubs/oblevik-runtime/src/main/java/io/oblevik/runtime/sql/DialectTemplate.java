// Stand-in for the engine's dialect template: the driver and Hibernate dialect of the configured database.
package io.oblevik.runtime.sql;

public class DialectTemplate {

    private final RuntimeDialect dialect;

    public DialectTemplate(RuntimeDialect dialect) {
        this.dialect = dialect;
    }

    public String getJdbcDriverClassName() {
        return dialect.jdbcDriverClassName();
    }

    public String getHibernateDialect() {
        return dialect.hibernateDialect();
    }
}
