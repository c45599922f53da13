// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This class is the base of every table's row class.
package com.activeandroid;

/**
 * One row of the table named by the subclass's @Table; its @Column fields are the columns.
 * Creating a Model needs no database (Gson builds subclasses through the no-arg constructor).
 * The row id is transient so that no field of Model reaches JSON.
 */
public abstract class Model {

	/** The row's Id, or null while the model has no row. */
	transient Long mId;

	public Model() {
	}

	/** Inserts the row the first time, updates it afterwards. */
	public void save() {
		TableInfo.of(getClass()).save(this);
	}

	/** Deletes the row; the model can be saved again as a new row. */
	public void delete() {
		TableInfo.of(getClass()).delete(this);
	}

	/** Rows are equal when they are the same row of the same table. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Model) || mId == null) {
			return false;
		}
		Model other = (Model) o;
		return mId.equals(other.mId)
				&& TableInfo.of(getClass()).getName().equals(TableInfo.of(other.getClass()).getName());
	}

	@Override
	public int hashCode() {
		if (mId == null) {
			return System.identityHashCode(this);
		}
		return 31 * TableInfo.of(getClass()).getName().hashCode() + mId.hashCode();
	}
}
