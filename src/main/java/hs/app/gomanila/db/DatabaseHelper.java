/*
 * Opens the app's SQLite database. The first time the file is created, it runs the bundled
 * directory.sql one line at a time to build and fill it. createDataBase and openDataBase only make
 * SQLiteOpenHelper open the file, and that open runs onCreate when the file is new.
 */
package hs.app.gomanila.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database, built from the bundled assets/directory.sql the first time it is needed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gomanila.db";
	private final Context context;

	public DatabaseHelper(Context context) {
		// The version is 1. onCreate runs only when no database file exists yet.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Creates the database from the asset when it does not exist yet.
	 */
	public void createDataBase() {
		getWritableDatabase();
	}

	public void openDataBase() {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One statement per line
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("directory.sql"), "UTF-8"));
			// Each line is run as one whole statement, so a statement split over lines would fail.
			// Blank lines are skipped.
			for (String line; (line = reader.readLine()) != null;)
				if (line.trim().length() > 0)
					db.execSQL(line);
			reader.close();
		} catch (IOException e) {
			// Throwing aborts the open. SQLiteOpenHelper runs onCreate inside a transaction, so
			// the half-built schema is rolled back.
			throw new SQLException("Cannot read directory.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
