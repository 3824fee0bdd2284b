package com.gallebex.mpfp.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's local store: one SharedPreferences file for the settings (PIN, AESResponse, EULA
 * TIMESTAMP, VersionCheck, cache dates ...) and one SQLite database (see {@link Db} for the
 * schema) holding
 * <ul>
 * <li>the full catalogue cache downloaded by DownloadCacheIntentService (ymme_cache, cgs_cache),
 * which the year, make, model, engine, category and group screens and Shorthand read offline;</li>
 * <li>the incremental cache of navigation replies, stored as JSON and keyed by the selection
 * (inc_cache);</li>
 * <li>the navigation history: vehicles in the TRANSIENTS and FAVORITES groups and the part-list
 * navigations of each vehicle (vehicle_groups, vehicles, navigations).</li>
 * </ul>
 */
public class DbWrapper {

	private static final String PREFS_NAME = "MPFP_PREFERENCES";

	/**
	 * History written while a cache download runs (Globals.cacheUpdateInProgress) waits here;
	 * DownloadCacheIntentService replays it through addVeh/addNav and clears the list.
	 */
	public static List<HistoryCache> historyCache = new CopyOnWriteArrayList<HistoryCache>();

	/** Separator of the fields of a HistoryCache row; the replay splits on it. */
	private static final String FIELD_SEPARATOR = "|||";

	// Kinds of incremental cache entries (inc_cache.cache_type).
	private static final String INC_ALL_YEARS = "ALL_YEARS";
	private static final String INC_YEAR = "YEAR";
	private static final String INC_MAKE = "MAKE";
	private static final String INC_MODEL = "MODEL";
	private static final String INC_ALL_CATEGORIES = "ALL_CATEGORIES";
	private static final String INC_CATEGORY = "CATEGORY";
	private static final String INC_GROUP = "GROUP";
	private static final String INC_GROUP_SPECCONDS = "GROUP_SPECCONDS";
	private static final String INC_SEGMENT_SPECCONDS = "SEGMENT_SPECCONDS";

	private static final ObjectMapper mapper = new ObjectMapper();

	public DbWrapper() {
	}

	/**
	 * The one database of the app. Tables:
	 * <pre>
	 * vehicle_groups  (group_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT NOT NULL UNIQUE)
	 * vehicles        (vehicle_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, breadcrumbs TEXT,
	 *                  server_query TEXT, vin TEXT, name TEXT, access_time INTEGER)
	 * navigations     (navigation_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle_id INTEGER,
	 *                  breadcrumbs_ymme TEXT, query_ymme TEXT, breadcrumbs_cgs TEXT, full_query TEXT,
	 *                  server_query TEXT, cat_groups TEXT, group_segments TEXT, specs TEXT, access_time INTEGER)
	 * ymme_cache      (year_id, year, make, make_id, vehicle_type, model_id, model, sub_model_id,
	 *                  sub_model, engine_id, engine: TEXT)
	 * cgs_cache       (category_id, category, group_id, group_name: TEXT)
	 * inc_cache       (cache_type TEXT, cache_key TEXT, response TEXT,
	 *                  PRIMARY KEY (cache_type, cache_key))
	 * server_groups   (group_id INTEGER UNIQUE, group_name TEXT, ymme_count TEXT, cgs_count TEXT)
	 * server_vehicles (vehicle_id INTEGER, group_id INTEGER, year TEXT, year_code INTEGER, make TEXT,
	 *                  make_code INTEGER, model TEXT, model_code INTEGER, sub_model TEXT,
	 *                  sub_model_code INTEGER, engine TEXT, engine_code INTEGER, description TEXT,
	 *                  vin TEXT, UNIQUE (group_id, vehicle_id))
	 * server_cgs      (vehicle_id INTEGER, cgs_list_id INTEGER, cat_groups TEXT, group_segments TEXT,
	 *                  description TEXT, specs TEXT)
	 * </pre>
	 * The server_* tables are ServerDbWrapper's copy of the "My Place" groups.
	 */
	static final class Db extends SQLiteOpenHelper {

		static final String NAME = "mpfp_cache.db";
		static final int VERSION = 1;

		static final String T_GROUPS = "vehicle_groups";
		static final String T_VEHICLES = "vehicles";
		static final String T_NAVIGATIONS = "navigations";
		static final String T_YMME = "ymme_cache";
		static final String T_CGS = "cgs_cache";
		static final String T_INC = "inc_cache";
		static final String T_SERVER_GROUPS = "server_groups";
		static final String T_SERVER_VEHICLES = "server_vehicles";
		static final String T_SERVER_CGS = "server_cgs";

		private static Db instance;
		private final Context appContext;

		private Db(Context appContext) {
			super(appContext, NAME, null, VERSION);
			this.appContext = appContext;
			// Screens read the caches while the download service rewrites them.
			setWriteAheadLoggingEnabled(true);
		}

		/**
		 * The database of the application that the context belongs to.
		 */
		static synchronized SQLiteDatabase get(Context context) {
			Context app = context.getApplicationContext();
			if (app == null) {
				app = context;
			}
			if (instance == null || instance.appContext != app) {
				instance = new Db(app);
			}
			return instance.getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + T_GROUPS + " (group_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + T_VEHICLES + " (vehicle_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_id INTEGER, breadcrumbs TEXT, server_query TEXT, vin TEXT, name TEXT, "
					+ "access_time INTEGER)");
			db.execSQL("CREATE TABLE " + T_NAVIGATIONS + " (navigation_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "vehicle_id INTEGER, breadcrumbs_ymme TEXT, query_ymme TEXT, breadcrumbs_cgs TEXT, "
					+ "full_query TEXT, server_query TEXT, cat_groups TEXT, group_segments TEXT, specs TEXT, "
					+ "access_time INTEGER)");
			db.execSQL("CREATE INDEX navigations_vehicle ON " + T_NAVIGATIONS + " (vehicle_id)");
			db.execSQL("CREATE TABLE " + T_YMME + " (year_id TEXT, year TEXT, make TEXT, make_id TEXT, "
					+ "vehicle_type TEXT, model_id TEXT, model TEXT, sub_model_id TEXT, sub_model TEXT, "
					+ "engine_id TEXT, engine TEXT)");
			db.execSQL("CREATE INDEX ymme_values ON " + T_YMME + " (year, make)");
			db.execSQL("CREATE INDEX ymme_ids ON " + T_YMME + " (year_id, make_id, model_id)");
			db.execSQL("CREATE TABLE " + T_CGS + " (category_id TEXT, category TEXT, group_id TEXT, "
					+ "group_name TEXT)");
			db.execSQL("CREATE INDEX cgs_category ON " + T_CGS + " (category_id)");
			db.execSQL("CREATE TABLE " + T_INC + " (cache_type TEXT NOT NULL, cache_key TEXT NOT NULL, "
					+ "response TEXT, PRIMARY KEY (cache_type, cache_key))");
			db.execSQL("CREATE TABLE " + T_SERVER_GROUPS + " (group_id INTEGER UNIQUE, group_name TEXT, "
					+ "ymme_count TEXT, cgs_count TEXT)");
			db.execSQL("CREATE TABLE " + T_SERVER_VEHICLES + " (vehicle_id INTEGER, group_id INTEGER, "
					+ "year TEXT, year_code INTEGER, make TEXT, make_code INTEGER, model TEXT, "
					+ "model_code INTEGER, sub_model TEXT, sub_model_code INTEGER, engine TEXT, "
					+ "engine_code INTEGER, description TEXT, vin TEXT, UNIQUE (group_id, vehicle_id))");
			db.execSQL("CREATE TABLE " + T_SERVER_CGS + " (vehicle_id INTEGER, cgs_list_id INTEGER, "
					+ "cat_groups TEXT, group_segments TEXT, description TEXT, specs TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}

	// ------------------------------------------------------------------ shared preferences

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void addSharedPref(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns the stored value, or null when the key was never stored.
	 */
	public String getSharedPrefValue(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public void deleteSharedPref(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	// ------------------------------------------------------------------ history groups

	/**
	 * Creates the TRANSIENTS and FAVORITES groups when missing and keeps their ids in
	 * Globals.TRANSIENT_GROUP_ID and Globals.FAVORITE_GROUP_ID.
	 */
	public static void addDefaultGroups(Context context) {
		GroupDbHandler handler = new GroupDbHandler(context);
		Globals.TRANSIENT_GROUP_ID = handler.addGroup("TRANSIENTS");
		Globals.FAVORITE_GROUP_ID = handler.addGroup("FAVORITES");
	}

	// ------------------------------------------------------------------ full cache (download)

	/**
	 * Replaces the YMME cache with the downloaded records (the server sends the whole file).
	 */
	public void fullCacheYMME(ArrayList<YmmeFCData> records, Context context) {
		SQLiteDatabase db = Db.get(context);
		db.beginTransaction();
		try {
			db.delete(Db.T_YMME, null, null);
			for (YmmeFCData record : records) {
				ContentValues values = new ContentValues();
				values.put("year_id", record.getYearId());
				values.put("year", record.getYear());
				values.put("make", record.getMake());
				values.put("make_id", record.getMakeId());
				values.put("vehicle_type", record.getVehicleType());
				values.put("model_id", record.getModelId());
				values.put("model", record.getModel());
				values.put("sub_model_id", record.getSubModelId());
				values.put("sub_model", record.getSubModel());
				values.put("engine_id", record.getEngineId());
				values.put("engine", record.getEngine());
				db.insert(Db.T_YMME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d("MYPLACE4PARTSTAB", "YMME cache stored: " + records.size() + " records");
	}

	/**
	 * Replaces the category/group cache with the downloaded records.
	 */
	public void fullCacheCGS(ArrayList<CgsFCData> records, Context context) {
		SQLiteDatabase db = Db.get(context);
		db.beginTransaction();
		try {
			db.delete(Db.T_CGS, null, null);
			for (CgsFCData record : records) {
				ContentValues values = new ContentValues();
				values.put("category_id", record.getCategoryId());
				values.put("category", record.getCategory());
				values.put("group_id", record.getGroupId());
				values.put("group_name", record.getGroup());
				db.insert(Db.T_CGS, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d("MYPLACE4PARTSTAB", "CGS cache stored: " + records.size() + " records");
	}

	/**
	 * Settings' clear cache: empties the full and the incremental catalogue caches. The history
	 * is kept.
	 */
	public void delData(Context context) {
		SQLiteDatabase db = Db.get(context);
		db.beginTransaction();
		try {
			db.delete(Db.T_YMME, null, null);
			db.delete(Db.T_CGS, null, null);
			db.delete(Db.T_INC, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ------------------------------------------------------------------ full cache (reading)

	/**
	 * All years of the YMME cache, newest first; serverItemId is the year id.
	 */
	public ArrayList<NavigationItem> getFullCacheAllYears(Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT year_id, year FROM " + Db.T_YMME
				+ " GROUP BY year_id, year ORDER BY CAST(year AS INTEGER) DESC, year DESC", null);
		return toNavigationItems(cursor);
	}

	/**
	 * The makes of a year (by year id), one entry per make name. A make sold as several vehicle
	 * types has one makeId per type; the entry carries the CAR one when there is one. Picking a
	 * model replaces it with the makeId of the model's type (ModelFragment).
	 */
	public ArrayList<NavigationItem> getFullYearCache(String yearId, Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT make, make_id FROM " + Db.T_YMME
				+ " WHERE year_id = ? GROUP BY make, make_id, vehicle_type"
				+ " ORDER BY make COLLATE NOCASE, make, vehicle_type <> 'CAR', make_id",
				new String[] { arg(yearId) });
		Map<String, String> makes = new LinkedHashMap<String, String>();
		try {
			while (cursor.moveToNext()) {
				if (!makes.containsKey(cursor.getString(0))) {
					makes.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} finally {
			cursor.close();
		}
		ArrayList<NavigationItem> list = new ArrayList<NavigationItem>();
		int navigationId = 0;
		for (Map.Entry<String, String> make : makes.entrySet()) {
			list.add(new NavigationItem(navigationId++, make.getValue(), null, make.getKey()));
		}
		return list;
	}

	/**
	 * The models of a year and make (by their values), one SegmentItem per vehicle type (CAR,
	 * TRUCK, MEDIUM DUTY): indexLevelServerItemId is the makeId of that type, indexLevelValue the
	 * make as the cache file names it ("FORD", "FORD TRUCK").
	 */
	public List<SegmentItem> getFullMakeCache(String year, String make, Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT vehicle_type, make_id, model_id, model FROM "
				+ Db.T_YMME + " WHERE year = ? AND make = ? GROUP BY vehicle_type, make_id, model_id, model"
				+ " ORDER BY CASE vehicle_type WHEN 'CAR' THEN 0 WHEN 'TRUCK' THEN 1 ELSE 2 END,"
				+ " vehicle_type, make_id, model COLLATE NOCASE, model",
				new String[] { arg(year), arg(make) });
		List<SegmentItem> list = new ArrayList<SegmentItem>();
		try {
			String type = null;
			String makeId = null;
			List<NavigationItem> models = null;
			int navigationId = 0;
			while (cursor.moveToNext()) {
				if (models == null || !cursor.getString(0).equals(type) || !cursor.getString(1).equals(makeId)) {
					type = cursor.getString(0);
					makeId = cursor.getString(1);
					models = new ArrayList<NavigationItem>();
					String header = "CAR".equals(type) ? make : make + " " + type;
					list.add(new SegmentItem(list.size(), makeId, header, models));
				}
				models.add(new NavigationItem(navigationId++, cursor.getString(2), null, cursor.getString(3)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The engines of a year, make and model (by their ids).
	 */
	public ArrayList<NavigationItem> getFullModelCache(String yearId, String makeId, String modelId,
			Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT engine_id, engine FROM " + Db.T_YMME
				+ " WHERE year_id = ? AND make_id = ? AND model_id = ? GROUP BY engine_id, engine"
				+ " ORDER BY engine COLLATE NOCASE, engine",
				new String[] { arg(yearId), arg(makeId), arg(modelId) });
		return toNavigationItems(cursor);
	}

	/**
	 * All part categories of the CGS cache; serverItemId is the category id.
	 */
	public ArrayList<NavigationItem> getFullAllCategories(Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT category_id, category FROM " + Db.T_CGS
				+ " GROUP BY category_id, category ORDER BY category COLLATE NOCASE, category", null);
		return toNavigationItems(cursor);
	}

	/**
	 * The groups of each given category (matched by serverItemId), one SegmentItem per category
	 * found in the cache: indexLevelServerItemId is the category id, indexLevelValue its name.
	 */
	public ArrayList<SegmentItem> getFullCategoryCache(ArrayList<NavigationItem> categories, Context context) {
		ArrayList<SegmentItem> list = new ArrayList<SegmentItem>();
		if (categories == null) {
			return list;
		}
		SQLiteDatabase db = Db.get(context);
		int navigationId = 0;
		for (NavigationItem category : categories) {
			Cursor cursor = db.rawQuery("SELECT group_id, group_name, category FROM " + Db.T_CGS
					+ " WHERE category_id = ? GROUP BY group_id, group_name"
					+ " ORDER BY group_name COLLATE NOCASE, group_name",
					new String[] { arg(category.getServerItemId()) });
			try {
				List<NavigationItem> groups = new ArrayList<NavigationItem>();
				String name = category.getValue();
				while (cursor.moveToNext()) {
					groups.add(new NavigationItem(navigationId++, cursor.getString(0), null, cursor.getString(1)));
					name = cursor.getString(2);
				}
				if (groups.size() > 0) {
					list.add(new SegmentItem(list.size(), category.getServerItemId(), name, groups));
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Every vehicle of the YMME cache as "year:make:model:engine", for the Shorthand search.
	 */
	public List<String> getShortHandList(Context context) {
		Cursor cursor = Db.get(context).rawQuery("SELECT year, make, model, engine FROM " + Db.T_YMME
				+ " GROUP BY year, make, model, engine ORDER BY CAST(year AS INTEGER) DESC, year DESC,"
				+ " make COLLATE NOCASE, model COLLATE NOCASE, engine COLLATE NOCASE", null);
		ArrayList<String> list = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2) + ":"
						+ cursor.getString(3));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The year of that value (Shorthand), or null when the cache lacks it.
	 */
	public NavigationItem getYear(Context context, String year) {
		return findItem(context, "SELECT year_id FROM " + Db.T_YMME + " WHERE year = ? LIMIT 1", year);
	}

	/**
	 * The make of that value that has this model, so that the makeId is the one of the model's
	 * vehicle type; null when the cache lacks it.
	 */
	public NavigationItem getMake(Context context, String make, String model) {
		return findItem(context, "SELECT make_id FROM " + Db.T_YMME + " WHERE make = ? AND model = ? LIMIT 1",
				make, model);
	}

	/**
	 * The model of that value that has this engine; null when the cache lacks it.
	 */
	public NavigationItem getModel(Context context, String model, String engine) {
		return findItem(context, "SELECT model_id FROM " + Db.T_YMME + " WHERE model = ? AND engine = ? LIMIT 1",
				model, engine);
	}

	/**
	 * The engine of that value in this model; null when the cache lacks it.
	 */
	public NavigationItem getEngine(Context context, String engine, String model) {
		return findItem(context, "SELECT engine_id FROM " + Db.T_YMME + " WHERE engine = ? AND model = ? LIMIT 1",
				engine, model);
	}

	/**
	 * Runs a query whose one column is the id of the item valued like the first argument.
	 */
	private NavigationItem findItem(Context context, String sql, String... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = arg(values[i]);
		}
		Cursor cursor = Db.get(context).rawQuery(sql, args);
		try {
			if (cursor.moveToFirst()) {
				return new NavigationItem(0, cursor.getString(0), null, values[0]);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads (serverItemId, value) rows into NavigationItems numbered in row order, and closes the
	 * cursor.
	 */
	private ArrayList<NavigationItem> toNavigationItems(Cursor cursor) {
		ArrayList<NavigationItem> list = new ArrayList<NavigationItem>();
		try {
			int navigationId = 0;
			while (cursor.moveToNext()) {
				list.add(new NavigationItem(navigationId++, cursor.getString(0), null, cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ------------------------------------------------------------------ incremental cache
	// Each reply is stored as the JSON the caller passes (Mapper.getString) under a kind and a key
	// made of the server item ids of the selection; the readers form the same key from the ids
	// they pass. The value texts (year, make ...) that the cache* methods also receive are not part
	// of the key. Lists of ids are joined with ",", levels with "|"; the "all" kinds use "".

	public void cacheAllYears(String response, Context context) {
		putIncCache(context, INC_ALL_YEARS, "", response);
	}

	public NavigationResponse getAllYears(Context context) {
		return read(getIncCache(context, INC_ALL_YEARS, ""), NavigationResponse.class);
	}

	/** The makes of a year, keyed by the year id. */
	public void cacheYearResult(String year, String yearId, String response, Context context) {
		putIncCache(context, INC_YEAR, yearId, response);
	}

	public NavigationResponse getIncYearCache(String yearId, Context context) {
		return read(getIncCache(context, INC_YEAR, yearId), NavigationResponse.class);
	}

	/** The models of a year and make, keyed by "yearId|makeId". */
	public void cacheMakeResult(String year, String yearId, String make, String makeId, String response,
			Context context) {
		putIncCache(context, INC_MAKE, key(yearId, makeId), response);
	}

	public NavigationResponse getIncMakeCache(String yearId, String makeId, Context context) {
		return read(getIncCache(context, INC_MAKE, key(yearId, makeId)), NavigationResponse.class);
	}

	/** The engines of a year, make and model, keyed by "yearId|makeId|modelId". */
	public void cacheModelResult(String year, String yearId, String make, String makeId, String model,
			String modelId, String response, Context context) {
		putIncCache(context, INC_MODEL, key(yearId, makeId, modelId), response);
	}

	public NavigationResponse getIncModelCache(String yearId, String makeId, String modelId, Context context) {
		return read(getIncCache(context, INC_MODEL, key(yearId, makeId, modelId)), NavigationResponse.class);
	}

	public void cacheAllCategories(String response, Context context) {
		putIncCache(context, INC_ALL_CATEGORIES, "", response);
	}

	public NavigationResponse getAllCategories(Context context) {
		return read(getIncCache(context, INC_ALL_CATEGORIES, ""), NavigationResponse.class);
	}

	/** The groups of the selected categories, keyed by their ids ("1,2,3"). */
	public void cacheCategoryResult(ArrayList<NavigationItem> categories, String response, Context context) {
		putIncCache(context, INC_CATEGORY, ids(categories), response);
	}

	public NavigationResponse getIncCategoryCache(ArrayList<NavigationItem> categories, Context context) {
		return read(getIncCache(context, INC_CATEGORY, ids(categories)), NavigationResponse.class);
	}

	/**
	 * A reply for a vehicle, categories and groups, keyed by
	 * "yearId|makeId|modelId|engineId|categoryIds|groupIds": the segments (isSpecConds false,
	 * read by getIncGroupCache) or the specific conditions (true, read by
	 * getIncGroupCacheForSpecCond).
	 */
	public void cacheGroupResult(String year, String yearId, String make, String makeId, String model,
			String modelId, String engine, String engineId, ArrayList<NavigationItem> categories,
			ArrayList<NavigationItem> groups, boolean isSpecConds, String response, Context context) {
		putIncCache(context, isSpecConds ? INC_GROUP_SPECCONDS : INC_GROUP,
				key(yearId, makeId, modelId, engineId, ids(categories), ids(groups)), response);
	}

	public NavigationResponse getIncGroupCache(String yearId, String makeId, String modelId, String engineId,
			ArrayList<NavigationItem> categories, ArrayList<NavigationItem> groups, Context context) {
		return read(getIncCache(context, INC_GROUP,
				key(yearId, makeId, modelId, engineId, ids(categories), ids(groups))), NavigationResponse.class);
	}

	public SpecCondsResponse getIncGroupCacheForSpecCond(String yearId, String makeId, String modelId,
			String engineId, ArrayList<NavigationItem> categories, ArrayList<NavigationItem> groups,
			Context context) {
		return read(getIncCache(context, INC_GROUP_SPECCONDS,
				key(yearId, makeId, modelId, engineId, ids(categories), ids(groups))), SpecCondsResponse.class);
	}

	/**
	 * The specific conditions for a vehicle, categories, groups and segments, keyed by
	 * "yearId|makeId|modelId|engineId|categoryIds|groupIds|segmentIds".
	 */
	public void cacheSegmentResult(String year, String yearId, String make, String makeId, String model,
			String modelId, String engine, String engineId, ArrayList<NavigationItem> categories,
			ArrayList<NavigationItem> groups, ArrayList<NavigationItem> segments, String response,
			Context context) {
		putIncCache(context, INC_SEGMENT_SPECCONDS,
				key(yearId, makeId, modelId, engineId, ids(categories), ids(groups), ids(segments)), response);
	}

	public SpecCondsResponse getIncSegmentCache(String yearId, String makeId, String modelId, String engineId,
			ArrayList<NavigationItem> categories, ArrayList<NavigationItem> groups,
			ArrayList<NavigationItem> segments, Context context) {
		return read(getIncCache(context, INC_SEGMENT_SPECCONDS,
				key(yearId, makeId, modelId, engineId, ids(categories), ids(groups), ids(segments))),
				SpecCondsResponse.class);
	}

	private void putIncCache(Context context, String type, String key, String response) {
		ContentValues values = new ContentValues();
		values.put("cache_type", type);
		values.put("cache_key", key);
		values.put("response", response);
		Db.get(context).insertWithOnConflict(Db.T_INC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private String getIncCache(Context context, String type, String key) {
		Cursor cursor = Db.get(context).query(Db.T_INC, new String[] { "response" },
				"cache_type = ? AND cache_key = ?", new String[] { type, key }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads stored JSON back into the reply class; null when nothing is stored or it does not
	 * read.
	 */
	private <T> T read(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return mapper.readValue(json, type);
		} catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Cached " + type.getSimpleName() + " not readable: " + e.toString());
			return null;
		}
	}

	private static String key(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** The serverItemIds of the items joined with ",", "" for none. */
	private static String ids(List<NavigationItem> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (NavigationItem item : items) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item.getServerItemId());
			}
		}
		return sb.toString();
	}

	/** A selection argument; SQLite binds no null, and a null value matches no row anyway. */
	private static String arg(String value) {
		return value == null ? "" : value;
	}

	// ------------------------------------------------------------------ vehicles and navigations

	/**
	 * Records a history vehicle and returns its row id. A vehicle already in the group with the
	 * same breadcrumbs, query, VIN and name is only touched. While a cache update runs, the row
	 * is queued in historyCache instead and 0 is returned.
	 */
	public long addVehicle(Context context, String breadCrumbs, String serverQuery, int groupId, String vin,
			String name) {
		if (Globals.cacheUpdateInProgress) {
			historyCache.add(new HistoryCache("vehicle",
					join(breadCrumbs, serverQuery, String.valueOf(groupId), vin, name)));
			return 0;
		}
		return insertVehicle(context, breadCrumbs, serverQuery, groupId, vin, name);
	}

	/**
	 * Writes a history vehicle to the database (the replay of a queued row).
	 */
	public void addVeh(Context context, String breadCrumbs, String serverQuery, int groupId, String vin,
			String name) {
		insertVehicle(context, breadCrumbs, serverQuery, groupId, vin, name);
	}

	private long insertVehicle(Context context, String breadCrumbs, String serverQuery, int groupId, String vin,
			String name) {
		SQLiteDatabase db = Db.get(context);
		Cursor cursor = db.query(Db.T_VEHICLES, new String[] { "vehicle_id" },
				"group_id = ? AND breadcrumbs = ? AND server_query = ? AND vin = ? AND name = ?",
				new String[] { String.valueOf(groupId), arg(breadCrumbs), arg(serverQuery), arg(vin), arg(name) },
				null, null, "access_time DESC, vehicle_id DESC", "1");
		long id = -1;
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		if (id != -1) {
			updateVehicleAccessTime(context, (int) id);
			return id;
		}
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("breadcrumbs", breadCrumbs);
		values.put("server_query", serverQuery);
		values.put("vin", vin);
		values.put("name", name);
		values.put("access_time", System.currentTimeMillis());
		return db.insert(Db.T_VEHICLES, null, values);
	}

	/**
	 * Records a part-list navigation of a history vehicle. While a cache update runs, the row is
	 * queued in historyCache instead.
	 */
	public void addNavigations(Context context, String breadCrumbsYMME, String queryYMME, String breadCrumbsCGS,
			String fullQuery, String serverQuery, String catGroups, String groupSegments, String specs,
			int vehicleId) {
		if (Globals.cacheUpdateInProgress) {
			historyCache.add(new HistoryCache("navigation", join(breadCrumbsYMME, queryYMME, breadCrumbsCGS,
					fullQuery, serverQuery, catGroups, groupSegments, specs)));
			return;
		}
		addNav(context, breadCrumbsYMME, queryYMME, breadCrumbsCGS, fullQuery, serverQuery, catGroups,
				groupSegments, specs, vehicleId);
	}

	/**
	 * Writes a part-list navigation to the database. It belongs to the vehicle of that id; when no
	 * such vehicle exists (a replayed row passes 0), to the last used vehicle with the same YMME
	 * breadcrumbs and query. The same query of the same vehicle is stored once and only touched
	 * again.
	 */
	public void addNav(Context context, String breadCrumbsYMME, String queryYMME, String breadCrumbsCGS,
			String fullQuery, String serverQuery, String catGroups, String groupSegments, String specs,
			int vehicleId) {
		SQLiteDatabase db = Db.get(context);
		if (!hasRow(db, Db.T_VEHICLES, "vehicle_id = ?", String.valueOf(vehicleId))) {
			Cursor cursor = db.query(Db.T_VEHICLES, new String[] { "vehicle_id" },
					"breadcrumbs = ? AND server_query = ?", new String[] { arg(breadCrumbsYMME), arg(queryYMME) },
					null, null, "access_time DESC, vehicle_id DESC", "1");
			try {
				if (cursor.moveToFirst()) {
					vehicleId = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("vehicle_id", vehicleId);
		values.put("breadcrumbs_ymme", breadCrumbsYMME);
		values.put("query_ymme", queryYMME);
		values.put("breadcrumbs_cgs", breadCrumbsCGS);
		values.put("full_query", fullQuery);
		values.put("server_query", serverQuery);
		values.put("cat_groups", catGroups);
		values.put("group_segments", groupSegments);
		values.put("specs", specs);
		values.put("access_time", System.currentTimeMillis());
		String[] args = new String[] { String.valueOf(vehicleId), arg(serverQuery) };
		if (db.update(Db.T_NAVIGATIONS, values, "vehicle_id = ? AND server_query = ?", args) == 0) {
			db.insert(Db.T_NAVIGATIONS, null, values);
		}
	}

	private boolean hasRow(SQLiteDatabase db, String table, String where, String... args) {
		Cursor cursor = db.query(table, new String[] { "1" }, where, args, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static String join(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(FIELD_SEPARATOR);
			}
			sb.append(fields[i] == null ? "" : fields[i]);
		}
		return sb.toString();
	}

	public void updateVehicleAccessTime(Context context, int vehicleId) {
		ContentValues values = new ContentValues();
		values.put("access_time", System.currentTimeMillis());
		Db.get(context).update(Db.T_VEHICLES, values, "vehicle_id = ?", new String[] { String.valueOf(vehicleId) });
	}

	public void setName(int vehicleId, String name, Context context) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		Db.get(context).update(Db.T_VEHICLES, values, "vehicle_id = ?", new String[] { String.valueOf(vehicleId) });
	}

	/**
	 * The vehicle's name, or null when there is no such vehicle.
	 */
	public String getName(int vehicleId, Context context) {
		Cursor cursor = Db.get(context).query(Db.T_VEHICLES, new String[] { "name" }, "vehicle_id = ?",
				new String[] { String.valueOf(vehicleId) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Moves the vehicle to another history group (Add to favourites). */
	public void setGroupOfVehicle(int vehicleId, int groupId, Context context) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		Db.get(context).update(Db.T_VEHICLES, values, "vehicle_id = ?", new String[] { String.valueOf(vehicleId) });
	}

	/** Deletes the vehicle and its navigations. */
	public void deleteData(Context context, int vehicleId) {
		SQLiteDatabase db = Db.get(context);
		String[] args = new String[] { String.valueOf(vehicleId) };
		db.beginTransaction();
		try {
			db.delete(Db.T_NAVIGATIONS, "vehicle_id = ?", args);
			db.delete(Db.T_VEHICLES, "vehicle_id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The last used vehicle of the group with this VIN, or null.
	 */
	public Vehicle getVehicle(Context context, int groupId, String vin) {
		List<Vehicle> list = queryVehicles(context, "group_id = ? AND vin = ?",
				new String[] { String.valueOf(groupId), arg(vin) }, "1");
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The vehicles of a history group, last used first; limit 0 gives all of them.
	 */
	public ArrayList<Vehicle> getVehicles(Context context, int groupId, int limit) {
		return queryVehicles(context, "group_id = ?", new String[] { String.valueOf(groupId) },
				limit > 0 ? String.valueOf(limit) : null);
	}

	/**
	 * Every stored vehicle with these breadcrumbs, query and VIN (in any group).
	 */
	public List<Vehicle> getVehiclesList(Context context, String breadCrumbs, String serverQuery, String vin) {
		return queryVehicles(context, "breadcrumbs = ? AND server_query = ? AND vin = ?",
				new String[] { arg(breadCrumbs), arg(serverQuery), arg(vin) }, null);
	}

	private ArrayList<Vehicle> queryVehicles(Context context, String where, String[] args, String limit) {
		Cursor cursor = Db.get(context).query(Db.T_VEHICLES,
				new String[] { "vehicle_id", "breadcrumbs", "server_query", "vin", "name" }, where, args, null, null,
				"access_time DESC, vehicle_id DESC", limit);
		ArrayList<Vehicle> list = new ArrayList<Vehicle>();
		try {
			while (cursor.moveToNext()) {
				list.add(new Vehicle(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The navigations of each vehicle, in the vehicles' order, last used first; limit is per
	 * vehicle, 0 gives all of them.
	 */
	public ArrayList<ArrayList<CGSNavigation>> getFinalCGSNavigations(Context context, ArrayList<Vehicle> vehicles,
			int limit) {
		ArrayList<ArrayList<CGSNavigation>> list = new ArrayList<ArrayList<CGSNavigation>>();
		for (Vehicle vehicle : vehicles) {
			list.add(queryNavigations(context, vehicle.getVehicleId(), limit > 0 ? String.valueOf(limit) : null));
		}
		return list;
	}

	/**
	 * All navigations of a vehicle, last used first.
	 */
	public ArrayList<CGSNavigation> getVehicleCGS(Context context, int vehicleId) {
		return queryNavigations(context, vehicleId, null);
	}

	private ArrayList<CGSNavigation> queryNavigations(Context context, int vehicleId, String limit) {
		Cursor cursor = Db.get(context).query(Db.T_NAVIGATIONS,
				new String[] { "breadcrumbs_cgs", "server_query", "cat_groups", "group_segments", "specs" },
				"vehicle_id = ?", new String[] { String.valueOf(vehicleId) }, null, null,
				"access_time DESC, navigation_id DESC", limit);
		ArrayList<CGSNavigation> list = new ArrayList<CGSNavigation>();
		try {
			while (cursor.moveToNext()) {
				list.add(new CGSNavigation(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
