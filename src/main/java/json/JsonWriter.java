/*
 * Streams a JSONObject tree onto a Writer token by token through android.util.JsonWriter: write
 * recurses through writeValue and flushes once at the end; nothing here closes the Writer, so the
 * caller owns it.
 */
package json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/** Streams a JSONObject to a writer (the counterpart of {@link JsonReaderUtils}). */
public class JsonWriter {

    private final android.util.JsonWriter writer;

    public JsonWriter(Writer out) {
        writer = new android.util.JsonWriter(out);
    }

    public void write(JSONObject object) throws IOException {
        writeValue(object);
        writer.flush();
    }

    private void writeValue(Object value) throws IOException {
        // Both a Java null and JSONObject.NULL are written as a JSON null.
        if (value == null || value == JSONObject.NULL) {
            writer.nullValue();
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            writer.beginObject();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                writer.name(key);
                // opt hands back the raw value, so nested objects and arrays recurse here; keys
                // are written in the object's iteration order.
                writeValue(object.opt(key));
            }
            writer.endObject();
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            writer.beginArray();
            for (int i = 0; i < array.length(); i++) {
                writeValue(array.opt(i));
            }
            writer.endArray();
        } else if (value instanceof Boolean) {
            writer.value((Boolean) value);
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else {
            // Anything else, such as a String, is written as its toString text.
            writer.value(value.toString());
        }
    }
}
