// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This class empties a table:
// new Delete().from(X.class).execute().
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/** Deletes rows of one table. */
public final class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type);
	}

	public static final class From {

		private final Class<? extends Model> mType;

		private From(Class<? extends Model> type) {
			mType = type;
		}

		/** Deletes every row of the table. */
		public void execute() {
			TableInfo.of(mType).deleteAll();
		}
	}
}
