/*
 * Extends Spring's MediaType to add a constant for the protobuf media type and a constructor
 * taking type, subtype and charset.
 */
package io.oblevik.runtime.rest;

import java.nio.charset.Charset;

public final class MediaType extends org.springframework.http.MediaType {

    public static final String MEDIA_TYPE_XPROTOBUF = "application/x-protobuf";

    public MediaType(String type, String subtype, Charset charset) {
        super(type, subtype, charset);
    }
}
