/*
 * Runtime-retained marker for fields and methods that gives one primary name in value and any
 * extra names in alternate, which is empty by default.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@Documented
public @interface NameAlternates {
    String value();

    String[] alternate() default {};
}
