// Stand-in for the Amazon Appstore's user age data provider (authority amzn_appstore): not the
// Appstore. As an app-store stand-in it answers unpaid: its row says APP_NOT_OWNED.
package com.amazon.appstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AppstoreAgeDataProvider extends ContentProvider {

   @Override
   public boolean onCreate() {
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return "/getUserAgeData".equals(uri.getPath()) ? userAgeData() : null;
   }

   /** The age data of the app's user, one row. */
   protected Cursor userAgeData() {
      MatrixCursor cursor = new MatrixCursor(new String[] {
            "responseStatus", "userStatus", "ageLower", "ageUpper", "userId", "mostRecentApprovalDate"});
      cursor.addRow(new Object[] {"APP_NOT_OWNED", null, null, null, null, null});
      return cursor;
   }

   @Override
   public String getType(Uri uri) {
      return null;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }
}
