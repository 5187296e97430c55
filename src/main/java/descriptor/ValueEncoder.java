/*
 * Encoding calls for one value under a field descriptor, one call per kind of value. Each returns
 * an encoder, so calls can be chained, and each may throw IOException.
 */
package descriptor;

import java.io.IOException;

public interface ValueEncoder {

    ValueEncoder encodeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException;

    ValueEncoder encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    ValueEncoder encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

    ValueEncoder encodeDouble(FieldDescriptor fieldDescriptor, double value) throws IOException;

    ValueEncoder encodeBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;

}
