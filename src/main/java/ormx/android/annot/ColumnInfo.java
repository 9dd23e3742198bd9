/*
 * Runtime field annotation that names a column and marks it as primary key or auto-increment.
 * OrmObjectAdapter and OrmDao read these flags by reflection.
 */
package ormx.android.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnInfo {
    /** Column name; empty means the field name. */
    String name() default "";

    boolean primaryKey() default false;

    boolean autoIncrement() default false;
}
