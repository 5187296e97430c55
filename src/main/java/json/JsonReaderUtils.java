/*
 * Converts a streaming android.util.JsonReader into org.json values: readValue dispatches on the
 * next token, and readArray and readObject recurse into each other for nested containers.
 * Unsupported tokens and duplicate keys are skipped but recorded, and the JSONException is thrown
 * only after the enclosing container has been fully read.
 */
package json;

import app.base.StringDecoder;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonReaderUtils {
    public static Object readValue(JsonReader reader) throws IOException, JSONException {
        Object value = null;
        // Only arrays and objects are handled; for any other token nothing is consumed and null is
        // returned.
        JsonToken type = reader.peek();
        if (type==JsonToken.BEGIN_ARRAY){
            value = new JSONArray(readArray(reader));
        }else if (type==JsonToken.BEGIN_OBJECT){
            value = readObject(reader);
        }
        return value;
    }

    public static List<Object> readArray(JsonReader reader) throws IOException, JSONException {
        List<Object> list = new ArrayList<>();
        String errMsg = null;
        reader.beginArray();
        while (reader.hasNext()) {
            JsonToken type = reader.peek();
            if(type.equals(JsonToken.STRING)){
                list.add(reader.nextString());
            }else if (type.equals(JsonToken.BOOLEAN)){
                list.add(reader.nextBoolean());
            }else if(type.equals(JsonToken.NUMBER)){
                // nextString gives the number's text, so the element is stored as a String rather
                // than a Number.
                list.add(reader.nextString());
            }else if(type.equals(JsonToken.BEGIN_OBJECT)){
                // readObject has already read to the object's end before it throws, so dropping
                // the exception leaves the reader at the next element.
                try {
                    list.add(readObject(reader));
                } catch (JSONException e) {
                    // 数组中无效的对象被跳过
                }
            }else{
                // Nulls and nested arrays land here: they are skipped so iteration can finish, and
                // the error is raised only after endArray.
                reader.skipValue();
                errMsg = StringDecoder.decode("", "");
            }
        }
        reader.endArray();

        if(errMsg!=null){
            throw new JSONException(errMsg);
        }
        return list;
    }

    private static JSONObject readObject(JsonReader reader) throws IOException, JSONException {
        JSONObject result = new JSONObject();
        String errMsg = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A repeated name keeps its first value: for {"a":1,"a":2} the result holds "1", and
            // the exception follows once the object is closed.
            if(result.has(name)){
                errMsg = StringDecoder.decode("", "");
                reader.skipValue();
                continue;
            }

            JsonToken type  = reader.peek();
            if(type.equals(JsonToken.BEGIN_ARRAY)){
                JSONArray array = new JSONArray(readArray(reader));
                result.put(name, array);
            }else if(type.equals(JsonToken.STRING)){
                result.put(name, reader.nextString());
            }else if (type.equals(JsonToken.BOOLEAN)){
                result.put(name, reader.nextBoolean());
            }else if(type.equals(JsonToken.NUMBER)){
                result.put(name, reader.nextString());
            }else if(type.equals(JsonToken.BEGIN_OBJECT)){
                try {
                    result.put(name, readValue(reader));
                } catch (JSONException e) {
                   // Only the last error message survives, because each failure overwrites errMsg.
                   errMsg = e.getMessage();
                }
            }else{
                reader.skipValue();
                errMsg = StringDecoder.decode("", "");
            }

        }
        reader.endObject();

        if(errMsg!=null){
            throw new JSONException(errMsg);
        }
        return result;
    }
}
