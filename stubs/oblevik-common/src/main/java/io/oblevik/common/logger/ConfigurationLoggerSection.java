// Stand-in for the platform library's start-up log section.
package io.oblevik.common.logger;

import java.util.Map;

public interface ConfigurationLoggerSection {

    String getName();

    Map<String, Object> getProperties();
}
