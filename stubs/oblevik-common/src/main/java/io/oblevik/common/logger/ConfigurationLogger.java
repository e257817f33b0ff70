// Stand-in for the platform library's start-up log: writes every section's name and properties.
package io.oblevik.common.logger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ConfigurationLogger {

    private final ObjectProvider<ConfigurationLoggerSection> sections;

    @EventListener(ApplicationReadyEvent.class)
    public void logConfiguration() {
        sections.orderedStream().forEach(section -> {
            StringBuilder text = new StringBuilder(section.getName()).append(':');
            section.getProperties().forEach((key, value) -> text.append("\n    ").append(key).append(": ").append(value));
            log.info("{}", text);
        });
    }
}
