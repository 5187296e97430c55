/*
 * An immutable field name paired with annotations keyed by their annotation type. Builder gathers
 * annotations into a mutable map, and build copies it into an unmodifiable one, so later
 * addAnnotation calls do not change descriptors already built. of creates a descriptor with no
 * annotations. Two descriptors are equal when their names and annotation maps match.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the annotation stored under exactly that type, or null if there is none. The
     * unchecked cast holds because addAnnotation stores each annotation under its own
     * annotationType.
     */
    public <T extends Annotation> T getProperty(Class<T> valueType) {
        return (T) properties.get(valueType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor other = (FieldDescriptor)obj;
            // name must be non-null, since this method and hashCode both call methods on it.
            return this.name.equals(other.name) && this.properties.equals(other.properties);
        }
    }

    @Override
    public int hashCode() {
        byte multiplier = 31;
        int result = this.name.hashCode();
        result = multiplier * result + this.properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String descriptorName = this.name;
        return "FieldDescriptor{name=" + descriptorName + ", properties=" + this.properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private Map<Class<?>, Object> annotations = null;

        Builder(String name) {
            this.name = name;
        }

        public <T extends Annotation> Builder addAnnotation(T annotation) {
            if (this.annotations == null) {
                this.annotations = new HashMap<>();
            }

            // A second annotation of the same type replaces the first.
            this.annotations.put(annotation.annotationType(), annotation);
            return this;
        }

        public FieldDescriptor build() {
            String descriptorName = this.name;
            Map<Class<?>, Object> descriptorProperties;
            // A builder with no annotations gets the shared empty map, the same as of.
            if (this.annotations == null) {
                descriptorProperties = Collections.emptyMap();
            } else {
               descriptorProperties = Collections.unmodifiableMap(new HashMap<>(this.annotations));
            }

            return new FieldDescriptor(descriptorName, descriptorProperties);
        }
    }
}
