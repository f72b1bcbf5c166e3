package com.miretro.musicplayerap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MireTroUtils {

	/**
	 * The content resolver's query. Answers null where the resolver can't answer, such as when
	 * no provider serves the uri yet.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}
}
