/*
 * Reads named properties from the Spring Environment. When a value is written as a ${...}
 * reference, it is looked up among the operating system's environment variables instead.
 */
package io.oblevik.runtime.spring.boot.starter.externaldatasource;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

@RequiredArgsConstructor
public class PropertyProvider {

	private static final Logger log = LoggerFactory.getLogger(PropertyProvider.class);
	/**
	 * Matches strings made only of ${...} groups. "${DB_PASS}" matches, while "jdbc:${HOST}" does
	 * not.
	 */
	private static final String ENVIRONMENT_VARIABLE_REGEX = "^(\\$\\{.+\\})*$";

	private final Environment environment;

	public String getProperty(String propertyName) {
		String propertyValue = environment.getProperty(propertyName);

		if (StringUtils.isBlank(propertyValue)) {
			log.warn("property not found: {}", propertyName);
			// A missing or blank value is returned unchanged, so null stays null, after the
			// warning.
			return propertyValue;
		}

		return propertyValueIsEnvironmentVariable(propertyValue) ? getEnvironmentValue(propertyValue) : propertyValue;
	}

	private boolean propertyValueIsEnvironmentVariable(String propertyValue) {
		return propertyValue.matches(ENVIRONMENT_VARIABLE_REGEX);
	}

	private String getEnvironmentValue(String value) {
		// Takes the text between the first "${" and the next "}", so "${A}${B}" looks up only A.
		String environmentVariable = StringUtils.substringBetween(value, "${", "}");
		log.debug("looking for environment variable: {}", environmentVariable);

		// Returns null when the variable is not set.
		String environmentValue = System.getenv(environmentVariable);
		// the value may be a password, so only its presence is logged
		log.debug("found environment value: {}", environmentValue != null);

		return environmentValue;
	}
}
