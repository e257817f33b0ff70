/*
 * Boots OblevikRuntimeAutoConfiguration alone in an ApplicationContextRunner against in-memory H2
 * databases and checks what it builds. It must build a Hikari-pooled engine database tuned by
 * oblevik.runtime properties and stop start-up when required settings are missing. It must back
 * off when disabled or when the application brings its own engine. Its external data sources must
 * be pooled by c3p0, wrapped by the JDBC profiler proxy and closed with the context. Each with...
 * call on the shared runner returns a new runner, so settings added in one test do not leak into
 * another.
 */
package io.oblevik.runtime.spring.boot.starter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.zaxxer.hikari.HikariDataSource;

import io.oblevik.runtime.core.OblevikContext;
import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.profiler.jdbc.JdbcProfiler;
import io.oblevik.runtime.profiler.jdbc.proxy.DataSourceProxy;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.ExternalDataSourceProvider;

import java.sql.Connection;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class OblevikRuntimeAutoConfigurationTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so tables made at
     * start are still there for the inserts. The password is given as empty rather than left out;
     * leaving it out stops start-up, as the second test shows.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(OblevikRuntimeAutoConfiguration.class))
            .withPropertyValues("oblevik.database.url=jdbc:h2:mem:starter;DB_CLOSE_DELAY=-1",
                    "oblevik.database.username=sa", "oblevik.database.password=");

    @Test
    void engineComesConfiguredAndEvaluatesFromItsDatabase() {
        // Each of these three values is read back below through engine.getFactory(); the 7 must
        // end up as the domain watcher's pause.
        runner.withPropertyValues("oblevik.runtime.max-concurrent-loads=5", "oblevik.runtime.watcher.pause-seconds=7",
                "oblevik.runtime.groovy.secured=false").run(context -> {
            OblevikEngine engine = context.getBean(OblevikEngine.class);
            HikariDataSource dataSource = context.getBean("oblevikDataSource", HikariDataSource.class);
            // No driver property is set, so the H2 driver name has to be derived from the jdbc:h2
            // URL.
            assertThat(dataSource.getDriverClassName()).isEqualTo("org.h2.Driver");
            assertThat(engine.getFactory().getMaxConcurrentLoads()).isEqualTo(5);
            assertThat(engine.getFactory().isGroovySecured()).isFalse();
            assertThat(engine.getFactory().getWatchersConfig().getDomainWatcherConfig().getPause()).isEqualTo(7);
            try (Connection connection = dataSource.getConnection()) {
                // The tables must already exist when the context is up. The row insert names no
                // columns, so it depends on the column order of OB_PARAMETER_ROW.
                connection.createStatement().execute("INSERT INTO OB_PARAMETER (ID, CODE, IN_LEVELS, OUT_LEVELS) VALUES (901, 'starter.p', 'a', 'v:number')");
                connection.createStatement().execute("INSERT INTO OB_PARAMETER_ROW VALUES (901, 1, 'x', '2.5')");
            }
            // Worked case: input level a is set to x, which selects row 901/1, so output v comes
            // back as the single string 2.5.
            OblevikContext ctx = new OblevikContext(new Object[0]);
            ctx.set("a", "x");
            assertThat(engine.get("starter.p", ctx).stream().map(mv -> mv.getHolder("v").getString())).containsExactly("2.5");
        });
    }

    @Test
    void missingSettingsStopTheStart() {
        // A fresh runner is used because the shared one always supplies a password; without it
        // start-up must fail with that exact message.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(OblevikRuntimeAutoConfiguration.class))
                .withPropertyValues("oblevik.database.url=jdbc:h2:mem:x", "oblevik.database.username=sa")
                .run(context -> assertThat(context).getFailure().rootCause().hasMessage("oblevik.database.password cannot be null"));
        // Dev mode adds a requirement of its own, a runtime username, on top of the database
        // settings.
        runner.withPropertyValues("oblevik.runtime.dev-mode-enabled=true")
                .run(context -> assertThat(context).getFailure().rootCause().hasMessageContaining("oblevik.runtime.username property is required"));
    }

    @Test
    void disabledOrOwnEngineLeavesNoStarterEngine() {
        runner.withPropertyValues("oblevik.runtime.enabled=false").run(context -> assertThat(context).doesNotHaveBean(OblevikEngine.class));
        OblevikEngine own = mock(OblevikEngine.class);
        // When the application defines its own engine bean, the starter adds none, and the context
        // returns that same instance.
        runner.withBean(OblevikEngine.class, () -> own).run(context -> assertThat(context.getBean(OblevikEngine.class)).isSameAs(own));
    }

    @Test
    void externalDataSourcesArePooledProfiledAndClosed() {
        // The names list is split on commas, with the space before broken tolerated. broken has a
        // URL but no username and must be left out rather than failing start-up.
        runner.withPropertyValues("oblevik.runtime.external-datasource.sql.names=ext, broken",
                "oblevik.runtime.external-datasource.sql.ext.url=jdbc:h2:mem:ext;DB_CLOSE_DELAY=-1",
                "oblevik.runtime.external-datasource.sql.ext.username=sa",
                "oblevik.runtime.external-datasource.sql.broken.url=jdbc:h2:mem:broken").run(context -> {
            ExternalDataSourceProvider provider = context.getBean(ExternalDataSourceProvider.class);
            assertThat(provider.getDataSourceNames()).containsExactly("ext");
            // The empty name maps to the engine's own data source instead of an external one.
            assertThat(provider.getDataSource("")).isSameAs(context.getBean("oblevikDataSource"));
            assertThat(context.getBean(OblevikEngine.class).getFactory().getExternalDataSources()).containsKey("ext");
            DataSource ext = provider.getDataSource("ext");
            try (Connection connection = ext.getConnection()) {
                connection.createStatement().execute("SELECT 42 AS starter_probe");
            }
            // The query ran through the proxy, so the JDBC profiler singleton must have recorded
            // it.
            assertThat(JdbcProfiler.getSingleton().getQueryStats()).anyMatch(stat -> stat.getSql().contains("starter_probe"));
            // Unwraps the profiler proxy to reach the c3p0 pool underneath.
            ComboPooledDataSource pool = (ComboPooledDataSource) ((DataSourceProxy) ext).getTargetDataSource();
            // Closing the context must close the pool, after which c3p0 refuses new connections.
            context.close();
            assertThatThrownBy(pool::getConnection).hasMessageContaining("has been closed()");
        });
    }
}
