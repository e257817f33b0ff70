package io.oblevik.runtime.spring.boot.starter.externaldatasource;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import io.oblevik.runtime.engine.util.EngineUtil;
import io.oblevik.runtime.profiler.jdbc.proxy.DataSourceProxy;
import io.oblevik.runtime.sql.DialectRegistry;
import io.oblevik.runtime.sql.RuntimeDialect;
import io.oblevik.runtime.sql.dialect.DialectParser;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Provider for external datasources in the Oblevik Engine.
 * Creates and manages connections to external databases.
 */
public class ExternalDataSourceProvider {
	/**
	 * This holds comma-separated names. Each name n is configured under
	 * oblevik.runtime.external-datasource.sql.n.url, .username, .password, .min-pool-size and
	 * .max-pool-size.
	 */
	public static final String OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_SQL_NAMES = "oblevik.runtime.external-datasource.sql.names";

	public static final String OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_NORMALIZE_MATCHER_CELLS = "oblevik.runtime.external-datasource.normalize-matcher-cells";

	private static final Logger log = LoggerFactory.getLogger(ExternalDataSourceProvider.class);
	/**
	 * This keeps the order in which the names were listed. A repeated name replaces the earlier
	 * entry.
	 */
	private final Map<String, DataSource> dataSources = new LinkedHashMap<>();

	private final String externalDataSourceNames;
    private final PropertyProvider propertyProvider;
	private DataSource standardDataSource;

	/**
	 * Creates an external datasource provider.
	 *
	 * @param externalDataSourceNames comma-separated list of external datasource names
	 * @param propertyProvider provider for resolving properties and environment variables
	 */
	public ExternalDataSourceProvider(@Value("${"+ OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_SQL_NAMES+":}") String externalDataSourceNames, PropertyProvider propertyProvider) {
		this.externalDataSourceNames = externalDataSourceNames;
        this.propertyProvider = propertyProvider;
    }

	/**
	 * Absent values map to null, so the pool defaults apply. A blank or non-numeric value throws
	 * NumberFormatException, which skips that datasource.
	 */
	private static Integer toInteger(String value) {
		return (value != null ? Integer.valueOf(value) : null);
	}

	/**
	 * Configures the datasource provider with the standard datasource and external datasources.
	 *
	 * @param dataSource the standard datasource for the engine
	 */
	public void configure(DataSource dataSource) {
		// The standard datasource is stored even when no external names are set.
		standardDataSource = dataSource;

		if (StringUtils.isNotBlank(externalDataSourceNames)) {
			String[] codes = getDataSourceNames(externalDataSourceNames);
            log.info("creating external datasources: {}", Arrays.toString(codes));
            for (String token : codes) {
                createDataSource(token);
            }
		}
	}

	/**
	 * Gets a datasource by its code.
	 *
	 * @param code the datasource code, or null/empty for the standard datasource
	 * @return the datasource
	 */
	public DataSource getDataSource(String code) {
		// A blank code means the standard datasource. An unknown code gives null.
		if (StringUtils.isBlank(code)) {
			return standardDataSource;
		} else {
			return dataSources.get(code);
		}
	}

	/**
	 * Closes all external datasources.
	 */
	public void close() {
		// Each close failure is logged on its own, so one failing pool does not stop the rest.
		for (Map.Entry<String, DataSource> e : dataSources.entrySet()) {
			String code = e.getKey();
			DataSource dataSource = e.getValue();

            log.info("closing external datasource: {}", code);
            close(dataSource);
		}
	}

	/**
	 * Whether the engine normalizes matcher cells for external sources, read from
	 * oblevik.runtime.external-datasource.normalize-matcher-cells; off unless set to true.
	 */
	public boolean isNormalizeMatcherCells() {
		return Boolean.parseBoolean(propertyProvider.getProperty(OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_NORMALIZE_MATCHER_CELLS));
	}

	/**
	 * Gets the names of all registered external datasources.
	 *
	 * @return collection of datasource names
	 */
	public Collection<String> getDataSourceNames() {
		// This returns a copy, so callers cannot change the registered set.
		return new ArrayList<>(dataSources.keySet());
	}

	/**
	 * Checks if an external datasource with the given name exists.
	 *
	 * @param externalSourceCode the datasource name
	 * @return true if exists
	 */
	public boolean hasExternalDataSourceWith(String externalSourceCode) {
		return dataSources.containsKey(externalSourceCode);
	}

	private String[] getDataSourceNames(String text) {
		String[] tokens = EngineUtil.split(text, ',');
		for (int i = 0; i < tokens.length; i++) {
			// Entries are trimmed, so "a, b" yields "a" and "b".
			tokens[i] = tokens[i].trim();
		}
		return tokens;
	}

	private void createDataSource(String dataSourceCode) {
		log.info("creating datasource: {}", dataSourceCode);
		String url = getProp("oblevik.runtime.external-datasource.sql.%s.url", dataSourceCode);
		String user = getProp("oblevik.runtime.external-datasource.sql.%s.username", dataSourceCode);
		String pass = getProp("oblevik.runtime.external-datasource.sql.%s.password", dataSourceCode);

		// URL and username are required. A blank password is allowed.
		if (StringUtils.isBlank(url) || StringUtils.isBlank(user)) {
            log.warn("datasource {} - incomplete configuration, skipping...", dataSourceCode);
		} else {
			createDataSource(dataSourceCode, url, user, pass);
		}
	}

	private void createDataSource(String dataSourceCode, String url, String user, String pass) {
		// Any failure, including a driver class that cannot be loaded, is logged and leaves the
		// datasource unregistered. Other datasources and startup continue.
		try {
            log.info("creating datasource with url: {}, user: {}", url, user);
			DataSource dataSource = create(dataSourceCode, url, user, pass);

			register(dataSourceCode, dataSource);
		} catch (PropertyVetoException | RuntimeException e) {
            log.error("failed to create datasource: {}", dataSourceCode, e);
		}
	}

	private DataSource create(String dataSourceCode, String url, String user, String pass) throws PropertyVetoException {
		ComboPooledDataSource ds = new ComboPooledDataSource();

		RuntimeDialect runtimeDialect = getExternalSourceDialect(url);
		Integer minPoolSize = toInteger(getProp("oblevik.runtime.external-datasource.sql.%s.min-pool-size", dataSourceCode));
		Integer maxPoolSize = toInteger(getProp("oblevik.runtime.external-datasource.sql.%s.max-pool-size", dataSourceCode));

		ds.setDriverClass(runtimeDialect.jdbcDriverClassName()); //loads the jdbc driver
		ds.setJdbcUrl(url);
		ds.setUser(user);
		ds.setPassword(pass);

		// One connection is opened at start, and the pool holds 1 to 8 unless configured. Idle
		// connections are tested every 20 s and retired after 600 s (10 min). A checkout waits up
		// to 1000 * 120 = 120000 ms (2 min). A connection not returned within 7200 s (2 h) is
		// reclaimed.
		ds.setInitialPoolSize(1);
		ds.setMinPoolSize(minPoolSize != null ? minPoolSize : 1);
		ds.setMaxPoolSize(maxPoolSize != null ? maxPoolSize : 8);
		ds.setPreferredTestQuery(runtimeDialect.validationQuery());
		ds.setIdleConnectionTestPeriod(20);
		ds.setMaxConnectionAge(600);
		ds.setCheckoutTimeout(1000 * 120);
		ds.setUnreturnedConnectionTimeout(7200);

		// The proxy wrapping the pool is what gets registered and handed to the engine.
		return new DataSourceProxy(ds);
    }

	private RuntimeDialect getExternalSourceDialect(String url) {
		String databaseDialect = DialectParser.getDatabaseDialect(url);
		log.debug("resolved dialect:{} from url:{}", databaseDialect, url);
		return DialectRegistry.getDialectFor(databaseDialect);
	}

	private void register(String code, DataSource dataSource) {
		log.info("registering datasource: {} -> {}", code, dataSource);
		dataSources.put(code, dataSource);
	}

	private void close(DataSource dataSource) {
		if (dataSource instanceof DataSourceProxy proxy) {
			dataSource = proxy.getTargetDataSource();
		}
		if (dataSource instanceof ComboPooledDataSource) {
			try {
				((ComboPooledDataSource) dataSource).close();
			} catch (RuntimeException e) {
				log.error("failed to close external datasource", e);
			}
		}
	}

	private String getProp(String pattern, String dataSourceCode) {
		String propName = String.format(pattern, dataSourceCode);
		return propertyProvider.getProperty(propName);
	}

	/**
	 * Gets all registered external datasources.
	 *
	 * @return map of datasource code to datasource instance
	 */
	public Map<String, DataSource> getDataSources() {
		// This is the live map, not a copy, and the engine factory receives this same instance.
		return dataSources;
	}

}
