/*
 * Stores the app's data in a SQLite database and serves it by content URI. Each URI pattern in
 * ROUTES is registered under its array index, so a match code is also the index of the row that
 * gives the table, a fixed selection and the path segments that fill its "?". query, update and
 * delete merge that fixed selection with the caller's through where and args, while insert uses
 * only the table. Every write notifies the URI it was given, and every cursor watches its query
 * URI, so loaders re-query after writes. query adds special handling for the first-help pair and
 * the complaints list.
 */
package br.org.drarodor.protesteagora.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Local store of everything the screens show, under content://br.org.drarodor.protesteagora.
 * Rows are read by column position, so each table keeps its columns in the order created below.
 * Each URI names a table and, through its path, the rows of that table it stands for.
 */
public class CProvider extends ContentProvider {

	private static final String AUTHORITY = "br.org.drarodor.protesteagora";
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Per match code: the table, then the selection, whose "?" take the path segments at the
	 * positions that follow it.
	 */
	private static final Object[][] ROUTES = {
		{"defendant_categories", "defendant_categories", null},
		{"defendant_categories/#", "defendant_categories", "rid=?", 1},
		{"defendant_categories/help", "defendant_categories", "help_available=1 AND deleted=0"},
		{"defendant_categories/#/subjects", "subjects", "defendant_category_rid=?", 1},
		{"defendant_categories/#/subjects/#", "subjects", "defendant_category_rid=? AND rid=?", 1, 3},
		{"defendant_categories/#/subjects/help", "subjects", "defendant_category_rid=? AND help_available=1 AND deleted=0", 1},
		{"defendants", "defendants", null},
		{"defendants/#", "defendants", "rid=?", 1},
		{"first_help", "first_help", null},
		{"first_help/#/#", "first_help", "defendant_category_rid=? AND complaint_subject_rid=?", 1, 2},
		{"complaints", "complaints", "deleted=0"},
		{"complaints/#", "complaints", "rid=?", 1},
		{"complaints/#/comments", "comments", "complaint_rid=?", 1},
		{"complaints/#/comments/#", "comments", "complaint_rid=? AND rid=?", 1, 3},
		{"action_proposals", "action_proposals", null},
		{"action_proposals/#", "action_proposals", "rid=?", 1},
		{"action_reports", "action_reports", null},
		{"action_reports/#", "action_reports", "rid=?", 1},
		{"privacy", "privacy", null},
		{"lawyers", "lawyers", null},
		{"lawyers/#", "lawyers", "rid=?", 1},
		{"user", "user", null},
		{"user/notifications", "user", null},
	};
	/**
	 * These must equal the indexes of the "first_help/#/#" and "complaints" rows in ROUTES. If
	 * ROUTES is reordered, they have to move with it, or the special query handling applies to
	 * other routes.
	 */
	private static final int FIRST_HELP_PAIR = 9;
	private static final int COMPLAINTS = 10;

	static {
		// A UriMatcher reports no match as NO_MATCH, which is -1, so registered codes 0 and up can
		// never be mistaken for a miss.
		for (int i = 0; i < ROUTES.length; i++) {
			matcher.addURI(AUTHORITY, (String) ROUTES[i][0], i);
		}
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = route(uri);
		String where = where(code, selection);
		String limit = null;
		if (code == FIRST_HELP_PAIR) {
			// GET_First_help only ever inserts, so the newest row of the pair is the current one
			sortOrder = "_id DESC";
			// A limit of "1" together with "_id DESC" returns only the row inserted last, even
			// when several rows exist for one pair.
			limit = "1";
		} else if (code == COMPLAINTS) {
			// The list screens pass their tab's parameters in the query string
			if ("true".equals(uri.getQueryParameter("createdByCurrentUser"))) {
				where += " AND plaintiff_rid=(SELECT rid FROM user LIMIT 1)";
			}
			if ("true".equals(uri.getQueryParameter("relevantToCurrentUser"))) {
				where += " AND relevant_to_current_user=1";
			}
			// Strategy "1" orders by supports and then newest first. Strategy "2" sorts on the
			// expression distance<0, which is 0 for known and 1 for unknown distances, and then by
			// distance ascending. Any other value keeps the caller's order, or newest first when
			// there is none.
			String sorting = uri.getQueryParameter("sortingStrategy");
			if ("1".equals(sorting)) {
				sortOrder = "number_of_supports DESC, creation_time DESC";
			} else if ("2".equals(sorting)) {
				// Unknown distances (-1) come last
				sortOrder = "distance<0, distance";
			} else if (sortOrder == null) {
				// This runs only when the caller gave no order, while strategies 1 and 2 override
				// even an explicit one.
				sortOrder = "creation_time DESC";
			}
		}
		// The table comes from column 1 of the route row. The limit is null except for the pair
		// route.
		Cursor c = helper.getReadableDatabase().query((String) ROUTES[code][1], projection, where,
				args(code, uri, selectionArgs), null, null, sortOrder, limit);
		// Watching the query URI means a notifyChange on it, such as one from a write to the same
		// route, makes a CursorLoader reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The route's selection is ignored, so lawyers/5 also inserts into lawyers. The result
		// appends the new row id, for example lawyers/12, or -1 when SQLite rejects the insert.
		long id = helper.getWritableDatabase().insert((String) ROUTES[route(uri)][1], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = route(uri);
		int count = helper.getWritableDatabase().update((String) ROUTES[code][1], values, where(code, selection),
				args(code, uri, selectionArgs));
		// The change is notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = route(uri);
		int count = helper.getWritableDatabase().delete((String) ROUTES[code][1], where(code, selection),
				args(code, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static int route(Uri uri) {
		int code = matcher.match(uri);
		if (code < 0) {
			// Callers can rely on route returning a valid ROUTES index or throwing.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The route's selection, and the caller's in brackets after it. */
	private static String where(int code, String selection) {
		// For example, the "complaints/#" route with a caller selection of "deleted=0" gives
		// "rid=? AND (deleted=0)". The brackets stop an OR in the caller's selection from escaping
		// the route's condition.
		String route_where = (String) ROUTES[code][2];
		if (selection == null) {
			return route_where;
		}
		return route_where == null ? selection : route_where + " AND (" + selection + ")";
	}

	/** The path segments that the route's selection takes, then the caller's arguments. */
	private static String[] args(int code, Uri uri, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		// Each route row has three fixed entries followed by segment positions, so length minus 3
		// is the count of the route's own placeholders. For example, complaints/12/comments/4
		// takes zero-based positions 1 and 3, giving {"12", "4"}, followed by the caller's
		// arguments.
		int n = ROUTES[code].length - 3;
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		// With no placeholders at all this returns null rather than an empty array.
		if (n + extra == 0) {
			return null;
		}
		String[] args = new String[n + extra];
		for (int i = 0; i < n; i++) {
			args[i] = segments.get((Integer) ROUTES[code][3 + i]);
		}
		for (int i = 0; i < extra; i++) {
			args[n + i] = selectionArgs[i];
		}
		return args;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Each entry is appended to "CREATE TABLE ". Its column order fixes the positions that
		 * screens read, such as rid at position 1 of complaints.
		 */
		private static final String[] TABLES = {
			"defendant_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT, deleted INTEGER, icon_url TEXT, help_available INTEGER)",
			"subjects (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT, deleted INTEGER, help_available INTEGER, defendant_category_rid INTEGER)",
			"defendants (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT, type TEXT, category_rid INTEGER)",
			"first_help (_id INTEGER PRIMARY KEY AUTOINCREMENT, html TEXT, defendant_category_rid INTEGER, complaint_subject_rid INTEGER)",
			"complaints (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, last_modified_time INTEGER, distance INTEGER DEFAULT -1, updated INTEGER, deleted INTEGER DEFAULT 0, complaint_subject_rid INTEGER, free_subject TEXT, description TEXT, defendant_rid INTEGER, defendant_name TEXT, defendant_category_rid INTEGER, location_description TEXT, plaintiff_rid INTEGER, plaintiff_nickname TEXT, plaintiff_image_url TEXT, number_of_comments INTEGER, number_of_supports INTEGER, supported_by_current_user INTEGER DEFAULT 0, relevant_to_current_user INTEGER DEFAULT 0)",
			"comments (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, author_rid INTEGER, description TEXT, nickname TEXT, forum_image TEXT, complaint_rid INTEGER)",
			"action_proposals (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, title TEXT, content TEXT, number_of_supports INTEGER, icon_url TEXT, is_new INTEGER, deleted INTEGER, supported_by_current_user INTEGER DEFAULT 0)",
			"action_reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, title TEXT, content TEXT, icon_url TEXT, is_new INTEGER, deleted INTEGER)",
			"privacy (_id INTEGER PRIMARY KEY AUTOINCREMENT, html TEXT)",
			"lawyers (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT)",
			// Columns 6 to 9 hold the counts that GET_Notifications fetched at notifications_time
			"user (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, email_address TEXT, oauth_token TEXT, nickname TEXT, notifications_time INTEGER DEFAULT 0, new_action_reports INTEGER DEFAULT 0, new_action_proposals INTEGER DEFAULT 0, updated_complaints_you_supported INTEGER DEFAULT 0, updated_complaints_you_created INTEGER DEFAULT 0)",
		};

		DatabaseHelper(Context context) {
			// The database is at version 1 with an empty onUpgrade, so these tables are created
			// only when the database file is first made.
			super(context, "protesteagora.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE " + table);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
