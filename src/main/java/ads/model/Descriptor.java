/*
 * Holds a label, a key and a NamedBundle payload, all set once by the constructor and exposed only
 * through getters.
 */
package ads.model;

import app.base.StringDecoder;

import android.text.TextUtils;

public class Descriptor {
    private String label;
    private NamedBundle payload;
    private String key;

    public Descriptor(String label, String key, NamedBundle payload) {
        // A null key and a zero-length key both stop construction; label and payload are not
        // checked and may be null.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.label = label;
        this.payload = payload;
        this.key = key;
    }

    public NamedBundle getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
