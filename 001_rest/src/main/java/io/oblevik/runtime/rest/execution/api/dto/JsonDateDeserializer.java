/*
 * Turns a JSON string holding an ISO-8601 date-time with an offset into a java.util.Date at the
 * same instant.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import java.time.OffsetDateTime;
import java.util.Date;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.ValueDeserializer;

/**
 * Reads dates with an offset, such as 2012-10-01T09:45:00.000+02:00.
 */
public class JsonDateDeserializer extends ValueDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) {
        // The offset is applied in toInstant, so 09:45 at +02:00 becomes 07:45 UTC; text without
        // an offset makes OffsetDateTime.parse throw.
        return Date.from(OffsetDateTime.parse(parser.getString()).toInstant());
    }
}
