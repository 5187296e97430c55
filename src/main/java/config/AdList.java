package config;

import org.json.JSONArray;

import java.util.ArrayList;

import ads.model.Descriptor;

/**
 * One ad request: the waterfall of providers to try in order and the listener of the screen that
 * asked. The loaders walk the list until one provider fills.
 */
public class AdList extends ArrayList<Descriptor> {
    private Object listener;

    public AdList() {
    }

    public AdList(Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    /** The entry of each provider, in waterfall order. */
    public JSONArray getJsonArray() {
        JSONArray array = new JSONArray();
        for (Descriptor descriptor : this) {
            array.put(descriptor.getKey());
        }
        return array;
    }
}
