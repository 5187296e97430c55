/*
 * Keeps one lazily created shared instance holding a string; getInstance is synchronized so
 * concurrent first calls create one object.
 */
package app.config;

public class SharedValue {
    private static SharedValue instance;
    private String value;

    public static synchronized SharedValue getInstance() {
        if (instance == null) {
            instance = new SharedValue();
        }
        return instance;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
