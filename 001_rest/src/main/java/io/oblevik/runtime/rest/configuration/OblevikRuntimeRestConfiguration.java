/*
 * Wires the database, JPA and user-lookup beans for the REST runtime. DatabaseProperties feeds a
 * DialectRegistry, and the DialectTemplate it creates supplies both the JDBC driver class for the
 * Hikari pool and the Hibernate dialect for the entity manager factory. That factory then backs
 * the JPA transaction manager. The oblevik.security.user.cache property chooses between a caching
 * and a plain UserDetailsService. Swagger, common and Liquibase configuration are pulled in
 * through the import.
 */
package io.oblevik.runtime.rest.configuration;

import com.zaxxer.hikari.HikariDataSource;

import io.oblevik.common.configuration.OblevikCommonConfiguration;
import io.oblevik.common.configuration.LiquibaseConfiguration;
import io.oblevik.common.security.OblevikUserDetailsService;
import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.mapper.SystemUserMapper;
import io.oblevik.common.utils.database.OblevikPhysicalNamingStrategy;
import io.oblevik.runtime.rest.security.CachingOblevikUserDetailsService;
import io.oblevik.runtime.rest.security.SystemUserCacheAwareProvider;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.ExternalDataSourceProvider;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.PropertyProvider;
import io.oblevik.runtime.sql.DialectRegistry;
import io.oblevik.runtime.sql.DialectTemplate;

import jakarta.persistence.EntityManagerFactory;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;

@Configuration
@Import({SwaggerConfiguration.class, OblevikCommonConfiguration.class, LiquibaseConfiguration.class})
public class OblevikRuntimeRestConfiguration {

    @Bean
    public DialectRegistry dialectRegistry(DatabaseProperties databaseProperties) {
        // The dialect must be set here because the dialectTemplate bean calls create() on this
        // registry, and Spring builds this bean first because the template depends on it.
        DialectRegistry registry = new DialectRegistry();
        registry.setDialect(databaseProperties.getDialect());

        if (StringUtils.isNotEmpty(databaseProperties.getDbSchema())) {
            // setSchema is static, so the schema is held by the class rather than by this registry
            // instance. It is only called for a non-empty schema, so null or "" leaves that
            // class-level value untouched.
            DialectRegistry.setSchema(databaseProperties.getDbSchema());
        }
        return registry;
    }

    @Bean
    public DialectTemplate dialectTemplate(DialectRegistry dialectRegistry) {
        // The template follows from the dialect set on the registry, which keeps the pool's driver
        // class and Hibernate's dialect matched to the same database.
        return dialectRegistry.create();
    }

    // Built from a PropertyProvider as the starter does. configure is left to
    // OblevikEngineConfiguration, which hands it the main data source.
    @Bean
    public ExternalDataSourceProvider externalDataSourceProvider(Environment environment) {
        // Properties are read through the Spring Environment, so they come from any source
        // registered there.
        PropertyProvider propertyProvider = new PropertyProvider(environment);
        String externalDataSourceNames = propertyProvider.getProperty(ExternalDataSourceProvider.OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_SQL_NAMES);
        return new ExternalDataSourceProvider(externalDataSourceNames, propertyProvider);
    }

    @Bean("dataSource")
    public DataSource dataSource(DialectTemplate dialectTemplate, DatabaseProperties databaseProperties) {
        // The URL comes from DatabaseProperties but the driver class comes from the dialect, so a
        // URL for a different database than the configured dialect will not line up with the
        // driver.
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setUsername(databaseProperties.getDbUsername());
        dataSource.setPassword(databaseProperties.getDbPassword());
        dataSource.setJdbcUrl(databaseProperties.getDbUrl());
        dataSource.setDriverClassName(dialectTemplate.getJdbcDriverClassName());

        // Same non-empty check as the registry: without a schema the pool keeps the connection's
        // default.
        if (StringUtils.isNotEmpty(databaseProperties.getDbSchema())) {
            dataSource.setSchema(databaseProperties.getDbSchema());
        }

        return dataSource;
    }

    @Bean
    @ConditionalOnProperty(prefix = "oblevik.security.user", name = "cache", havingValue = "true")
    UserDetailsService cachingOblevikUserDetailsService(UsersCacheManager usersCacheManager, SystemUserCacheAwareProvider systemUserCacheAwareProvider) {
        // Needs a SystemUserCacheAwareProvider bean, which is only required when the property is
        // "true".
        return new CachingOblevikUserDetailsService(usersCacheManager, systemUserCacheAwareProvider);
    }

    // Any other value of oblevik.security.user.cache matches neither condition, so neither
    // UserDetailsService is created here.
    @Bean
    @ConditionalOnProperty(prefix = "oblevik.security.user", name = "cache", havingValue = "false", matchIfMissing = true)
    UserDetailsService userDetailsService(UserManagementDao userManagementDao, UsersCacheManager usersCacheManager, SystemUserMapper systemUserMapper) {
        // matchIfMissing makes this the service used when the cache property is absent.
        return new OblevikUserDetailsService(userManagementDao, usersCacheManager, systemUserMapper);
    }

    // hbm2ddl-mode has no default, so startup fails when it is not configured. An unset schema is
    // passed as empty, which leaves the database's default schema.
    @Bean
    LocalContainerEntityManagerFactoryBean entityManagerFactory(@Qualifier("dataSource") DataSource dataSource,
            DialectTemplate dialectTemplate,
            @Value("${oblevik.database.schema:#{null}}") String dbSchema,
            @Value("${oblevik.database.hbm2ddl-mode}") String hbm2ddlMode) {

        LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
        entityManagerFactoryBean.setDataSource(dataSource);
        // Entities are found both by scanning this package and through the persistence unit file
        // below.
        entityManagerFactoryBean.setPackagesToScan("io.oblevik.common");

        entityManagerFactoryBean.setPersistenceXmlLocation("classpath*:META-INF/mpp-persistence.xml");
        entityManagerFactoryBean.setPersistenceUnitName("mpp-pu");

        entityManagerFactoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        // Map.of rejects null values with a NullPointerException, which is why the schema goes
        // through defaultString, turning null into "". Map.of takes at most ten pairs and nine are
        // used, so adding two more entries means switching to Map.ofEntries. JDBC batches hold up
        // to 200 statements and fetches pull 500 rows. Both the second-level cache and the query
        // cache are off.
        entityManagerFactoryBean.setJpaPropertyMap(Map.of(
                "hibernate.hbm2ddl.auto", hbm2ddlMode,
                "hibernate.dialect", dialectTemplate.getHibernateDialect(),
                "hibernate.physical_naming_strategy", OblevikPhysicalNamingStrategy.class.getName(),
                "hibernate.jdbc.batch_size", 200,
                "hibernate.jdbc.fetch_size", 500,
                "hibernate.cache.use_second_level_cache", false,
                "hibernate.cache.use_query_cache", false,
                "hibernate.default_schema", StringUtils.defaultString(dbSchema),
                "hibernate.connection.charSet", "UTF-8"));

        return entityManagerFactoryBean;
    }

    @Bean
    JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        // The factory passed in is the object produced by the entityManagerFactory bean above, not
        // the factory bean itself.
        JpaTransactionManager transactionManager = new JpaTransactionManager();
        transactionManager.setEntityManagerFactory(entityManagerFactory);
        return transactionManager;
    }
}
