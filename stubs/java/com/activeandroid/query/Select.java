// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This class reads rows:
// new Select().from(X.class)[.where("col = ?", args)].execute().
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/** Reads rows of one table. */
public final class Select {

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<>(type);
	}

	public static final class From<T extends Model> {

		private final Class<T> mType;
		private String mWhere;
		private String[] mArgs;

		private From(Class<T> type) {
			mType = type;
		}

		/** An SQL condition; each ? takes the next argument's String.valueOf. */
		public From<T> where(String clause, Object... args) {
			mWhere = clause;
			mArgs = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				mArgs[i] = String.valueOf(args[i]);
			}
			return this;
		}

		/** The matching rows in Id order, with Model references loaded. */
		public List<T> execute() {
			return TableInfo.of(mType).select(mWhere, mArgs);
		}
	}
}
