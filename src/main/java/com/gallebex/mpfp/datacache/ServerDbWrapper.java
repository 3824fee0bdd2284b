package com.gallebex.mpfp.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the "My Place" groups fetched from the server (codgrpvehicle): the groups, the
 * vehicles of each group and the saved part histories of each vehicle. It lives in the DbWrapper
 * database (tables server_groups, server_vehicles, server_cgs) and is kept until the Groups tab's
 * refresh deletes it.
 */
public class ServerDbWrapper {

	public ServerDbWrapper() {
	}

	public void addServerGroups(Context context, int groupId, String groupName, String ymmeCount, String cgsCount) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("group_name", groupName);
		values.put("ymme_count", ymmeCount);
		values.put("cgs_count", cgsCount);
		DbWrapper.Db.get(context).insertWithOnConflict(DbWrapper.Db.T_SERVER_GROUPS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored groups in the order the server sent them.
	 */
	public List<ServerGroup> getAllGroups(Context context) {
		Cursor cursor = DbWrapper.Db.get(context).query(DbWrapper.Db.T_SERVER_GROUPS,
				new String[] { "group_name", "group_id", "ymme_count", "cgs_count" }, null, null, null, null, "rowid");
		List<ServerGroup> list = new ArrayList<ServerGroup>();
		try {
			while (cursor.moveToNext()) {
				list.add(new ServerGroup(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void addVehicle(Context context, int vehicleId, String year, int yearCode, String make, int makeCode,
			String model, int modelCode, String subModel, int subModelCode, String engine, int engineCode,
			String description, String vin, int groupId) {
		ContentValues values = new ContentValues();
		values.put("vehicle_id", vehicleId);
		values.put("group_id", groupId);
		values.put("year", year);
		values.put("year_code", yearCode);
		values.put("make", make);
		values.put("make_code", makeCode);
		values.put("model", model);
		values.put("model_code", modelCode);
		values.put("sub_model", subModel);
		values.put("sub_model_code", subModelCode);
		values.put("engine", engine);
		values.put("engine_code", engineCode);
		values.put("description", description);
		values.put("vin", vin);
		DbWrapper.Db.get(context).insertWithOnConflict(DbWrapper.Db.T_SERVER_VEHICLES, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored vehicles of a server group in the order the server sent them.
	 */
	public ArrayList<ServerVehicle> getAllVehciles(Context context, int groupId) {
		Cursor cursor = DbWrapper.Db.get(context).query(DbWrapper.Db.T_SERVER_VEHICLES,
				new String[] { "vehicle_id", "year", "year_code", "make", "make_code", "model", "model_code",
						"sub_model", "sub_model_code", "engine", "engine_code", "description", "vin", "group_id" },
				"group_id = ?", new String[] { String.valueOf(groupId) }, null, null, "rowid");
		ArrayList<ServerVehicle> list = new ArrayList<ServerVehicle>();
		try {
			while (cursor.moveToNext()) {
				list.add(new ServerVehicle(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
						cursor.getInt(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
						cursor.getString(9), cursor.getInt(10), cursor.getString(11), cursor.getString(12),
						cursor.getInt(13)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void addCGS(Context context, int vehicleId, int cgsListId, String catGroups, String groupSegments,
			String description, String specs) {
		ContentValues values = new ContentValues();
		values.put("vehicle_id", vehicleId);
		values.put("cgs_list_id", cgsListId);
		values.put("cat_groups", catGroups);
		values.put("group_segments", groupSegments);
		values.put("description", description);
		values.put("specs", specs);
		DbWrapper.Db.get(context).insert(DbWrapper.Db.T_SERVER_CGS, null, values);
	}

	/**
	 * The stored part histories of each vehicle, one list per vehicle in the vehicles' order. A
	 * history stored twice (the vehicle is in two groups) is listed once.
	 */
	public ArrayList<ArrayList<ServerCGS>> getAllCGS(Context context, ArrayList<ServerVehicle> vehicles) {
		SQLiteDatabase db = DbWrapper.Db.get(context);
		ArrayList<ArrayList<ServerCGS>> list = new ArrayList<ArrayList<ServerCGS>>();
		for (ServerVehicle vehicle : vehicles) {
			Cursor cursor = db.rawQuery("SELECT vehicle_id, cgs_list_id, cat_groups, group_segments, description, specs"
					+ " FROM " + DbWrapper.Db.T_SERVER_CGS + " WHERE vehicle_id = ?"
					+ " GROUP BY vehicle_id, cgs_list_id, cat_groups, group_segments, description, specs"
					+ " ORDER BY MIN(rowid)", new String[] { String.valueOf(vehicle.getVehicleId()) });
			ArrayList<ServerCGS> cgsList = new ArrayList<ServerCGS>();
			try {
				while (cursor.moveToNext()) {
					cgsList.add(new ServerCGS(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5)));
				}
			} finally {
				cursor.close();
			}
			list.add(cgsList);
		}
		return list;
	}

	/**
	 * Forgets all stored groups, vehicles and part histories (the Groups tab's refresh).
	 */
	public void deleteData(Context context) {
		SQLiteDatabase db = DbWrapper.Db.get(context);
		db.beginTransaction();
		try {
			db.delete(DbWrapper.Db.T_SERVER_CGS, null, null);
			db.delete(DbWrapper.Db.T_SERVER_VEHICLES, null, null);
			db.delete(DbWrapper.Db.T_SERVER_GROUPS, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
