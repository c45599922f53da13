// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This annotation names a Model subclass's table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The SQLite table that rows of the annotated Model subclass live in. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

	String name();
}
