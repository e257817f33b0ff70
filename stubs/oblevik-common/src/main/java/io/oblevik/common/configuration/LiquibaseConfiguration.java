// Stand-in for the platform library's schema set-up: the tables are created by hibernate.hbm2ddl.auto
// (oblevik.database.hbm2ddl-mode=update), so nothing is needed here.
package io.oblevik.common.configuration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class LiquibaseConfiguration {
}
