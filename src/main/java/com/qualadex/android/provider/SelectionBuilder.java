package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qualadex.android.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds the selection of a query, update or delete of the {@link DatabaseProvider}: the table
 * (or join) with the arguments of its placeholders, the where clauses, each with its arguments,
 * ANDed together, and the mapping of projection columns to qualified columns.
 */
public class SelectionBuilder {

    private String mTable = null;
    private final ArrayList<String> mTableArgs = new ArrayList<>();
    private final HashMap<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();
    private String mGroupBy = null;

    /**
     * Sets the table, or join of tables, with the arguments of its {@code ?} placeholders.
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        mTableArgs.clear();
        if (tableArgs != null) {
            Collections.addAll(mTableArgs, tableArgs);
        }
        return this;
    }

    /**
     * Appends a where clause, ANDed with the ones before it. An empty clause is skipped.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }

        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    /**
     * Maps a projection column to the column of the same name in the given table.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    /**
     * Maps a projection column (the alias) to a column of the given table.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        mProjectionMap.put(alias, table + "." + column + " AS " + alias);
        return this;
    }

    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        assertTable();
        if (columns != null) {
            columns = mapColumns(columns);
        }
        ArrayList<String> args = new ArrayList<>(mTableArgs);
        args.addAll(mSelectionArgs);
        Debug.v("table: %s, columns: %s, selection: %s, args: %s", mTable, Arrays.toString(columns), mSelection, args);
        return db.query(distinct, mTable, columns, getSelection(), args.toArray(new String[0]), mGroupBy, null,
                orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        Debug.v("table: %s, selection: %s", mTable, mSelection);
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        assertTable();
        Debug.v("table: %s, selection: %s", mTable, mSelection);
        // A null where clause deletes all rows; "1" also returns their count.
        String selection = mSelection.length() > 0 ? getSelection() : "1";
        return db.delete(mTable, selection, getSelectionArgs());
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    private String[] mapColumns(String[] columns) {
        String[] mapped = columns.clone();
        for (int i = 0; i < mapped.length; i++) {
            String target = mProjectionMap.get(mapped[i]);
            if (target != null) {
                mapped[i] = target;
            }
        }
        return mapped;
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + getSelection() + ", selectionArgs="
                + mSelectionArgs + "]";
    }
}
