// Stand-in for the engine's SQL dialect description: JDBC driver, validation query and Hibernate dialect.
package io.oblevik.runtime.sql;

public record RuntimeDialect(String jdbcDriverClassName, String validationQuery, String hibernateDialect) {
}
