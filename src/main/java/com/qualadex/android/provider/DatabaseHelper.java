package com.qualadex.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens the database of the {@link DatabaseProvider}. Its schema is the asset {@value #SCHEMA_ASSET}:
 * SQL statements, each ending with a semicolon at the end of a line; lines starting with
 * {@code --} are comments.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "qualadex.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA_ASSET = "schema.sql";

    private final Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Deletes the database file; the next helper creates it anew.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.v("Creating database version %d", DATABASE_VERSION);
        for (String statement : readSchema()) {
            db.execSQL(statement);
        }
    }

    /**
     * The data is synced again after an upgrade: drops the tables and views and creates the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.v("Upgrading database from %d to %d", oldVersion, newVersion);
        ArrayList<String> drops = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view') AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                drops.add("DROP " + cursor.getString(0).toUpperCase(Locale.ROOT) + " IF EXISTS " + cursor.getString(1));
            }
        }
        for (String drop : drops) {
            db.execSQL(drop);
        }
        onCreate(db);
    }

    @NonNull
    private ArrayList<String> readSchema() {
        ArrayList<String> statements = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(SCHEMA_ASSET), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("--")) {
                    continue;
                }
                statement.append(line).append(' ');
                if (line.endsWith(";")) {
                    statements.add(statement.toString().trim());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the schema " + SCHEMA_ASSET, e);
        }
        return statements;
    }
}
