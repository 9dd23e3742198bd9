package ormx.android.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field holding a child model: column names the parent field with the key, child the child
 * field matched against it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinOneInfo {
    /**
     * Neither element has a default, so every join must name both fields.
     */
    String child();

    String column();
}
