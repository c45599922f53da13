// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This annotation maps a Model field to a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Model subclass as a column. Supported field types: String, int, long,
 * double, boolean, and another Model subclass (stored as that row's Id).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	/** What SQLite does when a row would repeat a unique column's value. */
	enum ConflictAction {
		/** SQLite's default: the statement fails. */
		ABORT,
		/** The older row holding the value is deleted first. */
		REPLACE
	}

	String name();

	/** Adds a UNIQUE constraint to the column. */
	boolean unique() default false;

	/** Conflict clause of the UNIQUE constraint; ignored unless unique is true. */
	ConflictAction onUniqueConflict() default ConflictAction.ABORT;
}
