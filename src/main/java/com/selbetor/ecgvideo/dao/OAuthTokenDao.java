/*
 * Keeps the OAuth token of one user in a SQLite table reached through DbOpenHelper. Every read,
 * write and delete is keyed by the user id this DAO was built with, never by anything in the
 * token. getIntance returns one shared instance, whatever id later calls pass, until reset clears
 * it. saveAuthToken either deletes the user's row or writes it with replace, and getAuthToken
 * reads the first matching row back.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.model.domain.model.AuthToken;

/** The account's OAuth token, one row a user in oauth_token. */
public class OAuthTokenDao {
    public static final String TABLE_NAME = "oauth_token";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_ACCESS_TOKEN = "access_token";
    public static final String COLUMN_NAME_EXPIRES_IN = "expires_in";
    public static final String COLUMN_NAME_REFRESH_TOKEN = "refresh_token";

    private static OAuthTokenDao instance;
    private final DbOpenHelper dbHelper;
    /**
     * The key for every query; it is fixed for the life of the instance.
     */
    private final String userId;

    private OAuthTokenDao(String userId) {
        this.userId = userId;
        dbHelper = DbOpenHelper.getInstance(userId);
    }

    public static OAuthTokenDao getIntance(String userId) {
        if (instance == null) {
            instance = new OAuthTokenDao(userId);
        }
        return instance;
    }

    /** Stores the token of this DAO's user; null removes it. */
    public synchronized void saveAuthToken(AuthToken token) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (token == null) {
            // Deletes every row for this user, so a later getAuthToken returns null.
            db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", new String[]{userId});
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, userId);
        values.put(COLUMN_NAME_ACCESS_TOKEN, token.getAccess_token());
        // Stored as decimal text; getAuthToken turns it back into a long with Long.parseLong.
        values.put(COLUMN_NAME_EXPIRES_IN, String.valueOf(token.getExpires_in()));
        values.put(COLUMN_NAME_REFRESH_TOKEN, token.getRefresh_token());
        // Insert-or-replace: an existing row is replaced only when a unique constraint in the
        // schema matches.
        db.replace(TABLE_NAME, null, values);
    }

    /** The stored token of this DAO's user, or null. */
    public AuthToken getAuthToken() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", new String[]{userId},
                null, null, null)) {
            // With no row for this user, the caller gets null rather than an empty token.
            if (!cursor.moveToFirst()) {
                return null;
            }
            AuthToken token = new AuthToken();
            token.setAccess_token(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCESS_TOKEN)));
            token.setExpires_in(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXPIRES_IN))));
            token.setRefresh_token(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REFRESH_TOKEN)));
            return token;
        }
    }

    public void reset() {
        // Drops the shared instance so that the next getIntance call can bind a different user id.
        instance = null;
    }
}
