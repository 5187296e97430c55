/*
 * Pairs a name with a Bundle that the constructor creates empty; getBundle always returns that
 * same instance, so callers fill it in place.
 */
package ads.model;

import android.os.Bundle;

public class NamedBundle {

    private String name;
    private Bundle bundle = null;

    public NamedBundle(String name) {
        this.name = name;
        bundle = new Bundle();
    }

    public String getName() {
        return name;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
