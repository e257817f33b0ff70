/*
 * Runs as a Spring Boot application whose one CommandLineRunner does its work after the context is
 * up. It first loads example.sql into the starter's engine database. It then evaluates
 * demo.premium for driver.age=30, prints every returned row and finally lists the names of the
 * configured external data sources.
 */
package io.oblevik.runtime.example;

import io.oblevik.runtime.core.OblevikContext;
import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.ExternalDataSourceProvider;

import java.util.Arrays;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Adds the starter, defines the parameter demo.premium with example.sql and evaluates it for a
 * 30-year-old driver through the injected engine.
 */
@SpringBootApplication
public class StarterExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(StarterExampleApplication.class, args);
    }

    /**
     * The qualifier selects the engine database by bean name, so a second DataSource bean cannot
     * be injected here by type.
     */
    @Bean
    CommandLineRunner evaluate(OblevikEngine engine, @Qualifier("oblevikDataSource") DataSource dataSource,
                               ExternalDataSourceProvider externalDataSourceProvider) {
        return args -> {
            // The script must run before evaluation, since demo.premium exists only once
            // example.sql is in the engine's database.
            new ResourceDatabasePopulator(new ClassPathResource("example.sql")).execute(dataSource);
            OblevikContext ctx = new OblevikContext(new Object[0]);
            ctx.set("driver.age", "30");
            engine.get("demo.premium", ctx).stream()
                    .forEach(row -> System.out.println("demo.premium for driver.age=30: " + Arrays.toString(row.unwrap())));
            System.out.println("external data sources: " + externalDataSourceProvider.getDataSourceNames());
        };
    }
}
