// Stand-in for Realm (io.realm:realm-android-library): Realm is served, but its storage engine is a
// native library with no JVM build, so it cannot run on the JVM host. This stand-in keeps the
// RealmObjects in memory and answers the queries the app makes.
// Names the model classes of a schema (RealmConfiguration.Builder.modules()).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    Class<?>[] classes() default {};
}
