// Stand-in for the platform library's messages: reads the oblevik-common-messages bundle.
package io.oblevik.common.utils;

import java.util.ResourceBundle;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Messages {

    private final ResourceBundle BUNDLE = ResourceBundle.getBundle("oblevik-common-messages");

    public String message(String key) {
        return BUNDLE.getString(key);
    }
}
