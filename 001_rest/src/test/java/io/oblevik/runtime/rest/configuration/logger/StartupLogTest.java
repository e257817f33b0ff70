/*
 * Checks that the startup log prints a database section and an engine section whose values come
 * from the properties file named by oblevik.config.path.
 */
package io.oblevik.runtime.rest.configuration.logger;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Started through the main method, so the file named by oblevik.config.path is read as in a run.
 */
@SpringBootTest(useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
        properties = "oblevik.config.path=src/test/resources/config-path.properties")
@ExtendWith(OutputCaptureExtension.class)
class StartupLogTest {

    @Test
    void startUpLogShowsDatabaseAndEngineSectionsWithConfigPathSettings(CapturedOutput output) {
        // getAll joins captured standard output and error, so the check passes whichever stream
        // the startup log is written to.
        assertThat(output.getAll())
                .contains("Database:", "Url: jdbc:h2:mem:rest")
                .contains("Oblevik engine:", "Max concurrent loads: 7");
    }
}
