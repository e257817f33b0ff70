/*
 * Reads the database connection settings from oblevik.database properties once, at bean creation,
 * and holds them in final fields. The dialect is not stored as given; it is resolved from the URL
 * together with the optionally configured value. Generated equals and hashCode cover all five
 * fields.
 */
package io.oblevik.runtime.rest.configuration;

import io.oblevik.runtime.sql.dialect.DialectParser;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Configuration of database-specific options that will be used in oblevik.
 */
@Getter
@EqualsAndHashCode
@Component
public class DatabaseProperties {

    /**
     * Dialect for data source, resolved from the database url and the configured value.
     */
    private final String dialect;

    private final String dbUsername;
    private final String dbPassword;
    private final String dbUrl;
    private final String dbSchema;

    /**
     * Dialect and schema default to null when unset. Username, password and url have no default,
     * so a missing one stops the bean from being created.
     */
    public DatabaseProperties(@Value("${oblevik.database.dialect:#{null}}") String dialect,
                              @Value("${oblevik.database.username}") String dbUsername,
                              @Value("${oblevik.database.password}") String dbPassword,
                              @Value("${oblevik.database.url}") String dbUrl,
                              @Value("${oblevik.database.schema:#{null}}") String dbSchema) {
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbUrl = dbUrl;
        // The schema may stay null; OblevikEngineConfiguration hands it to OblevikDbDataSource as
        // is.
        this.dbSchema = dbSchema;
        this.dialect = DialectParser.getDatabaseDialect(dbUrl, dialect);
    }
}
