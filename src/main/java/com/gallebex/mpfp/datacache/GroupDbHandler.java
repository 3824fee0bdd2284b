package com.gallebex.mpfp.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local history groups (table vehicle_groups of the DbWrapper database): TRANSIENTS and
 * FAVORITES, which DbWrapper.addDefaultGroups creates at start-up.
 */
public class GroupDbHandler {

	private Context context;

	public GroupDbHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns the id of the group with this name, or -1 when there is none.
	 */
	public int exists(String groupName) {
		SQLiteDatabase db = DbWrapper.Db.get(context);
		Cursor cursor = db.query(DbWrapper.Db.T_GROUPS, new String[] { "group_id" }, "group_name = ?",
				new String[] { groupName }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds the group when it does not exist yet and returns its id.
	 */
	int addGroup(String groupName) {
		int id = exists(groupName);
		if (id == -1) {
			ContentValues values = new ContentValues();
			values.put("group_name", groupName);
			id = (int) DbWrapper.Db.get(context).insert(DbWrapper.Db.T_GROUPS, null, values);
		}
		return id;
	}
}
