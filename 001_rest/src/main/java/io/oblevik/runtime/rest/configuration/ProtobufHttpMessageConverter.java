/*
 * Reads and writes HTTP bodies of type application/x-protobuf for any Java class, using protostuff
 * runtime schemas built from each class's fields by reflection. canRead and canWrite are
 * overridden to check only the media type, so supports() is never reached through them. Reading
 * creates a fresh instance of the target class and fills it from the stream. Writing treats a List
 * specially, using protostuff's list encoding with the first element's class as the schema.
 */
package io.oblevik.runtime.rest.configuration;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class ProtobufHttpMessageConverter extends AbstractHttpMessageConverter<Object> {

    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    /**
     * The charset is part of the declared media type, which is also the only type this converter
     * handles.
     */
    private static final MediaType MEDIA_TYPE = new MediaType("application", "x-protobuf", DEFAULT_CHARSET);

    public ProtobufHttpMessageConverter() {
        super(MEDIA_TYPE);
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return canRead(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return canWrite(mediaType);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Reached only if some caller skips the overridden canRead and canWrite, which is why
        // throwing here is acceptable.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        // getSchema derives a schema from clazz, and newMessage creates the empty instance that
        // mergeFrom then fills.
        @SuppressWarnings("unchecked") final Schema<Object> schema = (Schema<Object>) RuntimeSchema.getSchema(clazz);
        final Object value = schema.newMessage();

        try (InputStream stream = inputMessage.getBody()) {
            // Consumes the whole stream into value, and the try-with-resources closes the body
            // afterwards.
            ProtostuffIOUtil.mergeFrom(stream, value, schema);
            return value;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        try (OutputStream stream = outputMessage.getBody()) {
            // A bare list has no fields of its own, so its elements are written in protostuff's
            // list form.
            if (o instanceof List<?> list) {
                // An empty list writes nothing and leaves a zero-length body, since there is no
                // element to take a schema from.
                if (!list.isEmpty()) {
                    // Every element is written with the first element's schema, so the list must
                    // hold one class throughout. LinkedBuffer.allocate gives a fresh scratch
                    // buffer for each call.
                    ProtostuffIOUtil.writeListTo(stream, (List<Object>) list, (Schema<Object>) RuntimeSchema.getSchema(list.get(0).getClass()), LinkedBuffer.allocate());
                }
                return;
            }
            ProtostuffIOUtil.writeTo(stream, o, (Schema<Object>) RuntimeSchema.getSchema(o.getClass()), LinkedBuffer.allocate());
        }
    }
}
