// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. @PrimaryKey: at most one stored object per value of the field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
