/*
 * Drives AmazonAgeProvider against a content provider registered under the amzn_appstore
 * authority, whose single row the test chooses, and checks the JSON or error each answer produces.
 * The Appstore subclass reads its columns and row from static fields because Robolectric creates
 * the provider instance itself. launch resets the columns before each test; answer sets the row,
 * registers the provider and parses the result.
 */
package com.jalroren.ageguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.amazon.appstore.AppstoreAgeDataProvider;
import com.mt.jumpext.JumpActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeProviderTest {

    /** The Appstore answering with a row that the test sets. */
    public static class Appstore extends AppstoreAgeDataProvider {
        static String[] columns;
        static Object[] row;

        @Override
        protected Cursor userAgeData() {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }
    }

    @Before
    public void launch() {
        // The provider looks these columns up by name. One test switches to a single data column,
        // so the names are reset here before each test.
        Appstore.columns = new String[] {"responseStatus", "userStatus", "ageLower", "ageUpper", "userId", "mostRecentApprovalDate"};
        Robolectric.buildActivity(JumpActivity.class).setup();
    }

    /** Keeps what a provider called back: the JSON, or the code and message. */
    static class Answer implements AgeGuardCallback {
        String text;

        @Override
        public void onSuccess(String json) {
            text = json;
        }

        @Override
        public void onError(int code, String message) {
            text = code + " " + message;
        }
    }

    /**
     * The callback has run by the time getAgeInfo returns, so text is read straight away. It stays
     * null if nothing called back.
     */
    private static String ageInfo() {
        Answer answer = new Answer();
        AmazonAgeProvider.getAgeInfo(answer);
        return answer.text;
    }

    private static JSONObject answer(Object... row) throws Exception {
        Appstore.row = row;
        Robolectric.setupContentProvider(Appstore.class, "amzn_appstore");
        assertTrue(AmazonAgeProvider.isSupported());
        return new JSONObject(ageInfo());
    }

    @Test
    public void supervisedUserAgeIsTheUpperBound() throws Exception {
        // A supervised user gets age equal to ageUpper, here 15. The bounds and approval date are
        // copied through, and the user id comes back as installId.
        JSONObject json = answer("SUCCESS", "SUPERVISED", 13, 15, "amzn1.user.42", "2026-11-02T10:00:00Z");
        assertTrue(json.getBoolean("success"));
        assertEquals("Amazon", json.getString("platform"));
        assertEquals("SUPERVISED", json.getString("userStatus"));
        assertEquals(15, json.getInt("age"));
        assertEquals(13, json.getInt("ageLower"));
        assertEquals(15, json.getInt("ageUpper"));
        assertEquals("amzn1.user.42", json.getString("installId"));
        assertEquals("2026-11-02T10:00:00Z", json.getString("mostRecentApprovalDate"));

        // With ageUpper null, age falls back to ageLower, 16, and ageUpper reads 0.
        json = answer("SUCCESS", "SUPERVISED", 16, null, "amzn1.user.42", null);
        assertEquals(16, json.getInt("age"));
        assertEquals(0, json.getInt("ageUpper"));
    }

    @Test
    public void appstoreAnswers() throws Exception {
        JSONObject json = answer("SUCCESS", "VERIFIED", 21, 30, "amzn1.user.7", "2026-01-01");
        // A verified user reports 18 for age and for both bounds, whatever the row says, here 21
        // to 30.
        assertEquals(18, json.getInt("age"));
        assertEquals(18, json.getInt("ageLower"));
        assertEquals(18, json.getInt("ageUpper"));

        // Only the row changes. The registered provider builds each cursor from the statics, so
        // the next query sees the new row without registering again.
        Appstore.row = new Object[] {"FEATURE_NOT_SUPPORTED", null, null, null, null, null};
        assertEquals("-4 Feature not supported by Amazon", ageInfo());

        Appstore.columns = new String[] {"data"};
        // With a single data column, the row's one value is a JSON string holding the same fields
        // and is read the same way, giving age 12 from ageUpper.
        json = answer("{\"responseStatus\":\"SUCCESS\",\"userStatus\":\"SUPERVISED\",\"ageLower\":8,\"ageUpper\":12,\"userId\":\"u1\"}");
        assertEquals(12, json.getInt("age"));
        assertEquals("u1", json.getString("installId"));
    }

    @Test
    public void withoutTheAppstoreOrUnpaid() {
        assertFalse(AmazonAgeProvider.isSupported());
        assertEquals("-1 App not installed from Amazon Appstore or API not available", ageInfo());

        // The base provider makes isSupported true, but its data still ends in -1, with a shorter
        // message.
        Robolectric.setupContentProvider(AppstoreAgeDataProvider.class, "amzn_appstore");
        assertTrue(AmazonAgeProvider.isSupported());
        assertEquals("-1 App not installed from Amazon Appstore", ageInfo());
    }

    @Test
    public void googleAndFacebookAreNotYetImplemented() {
        assertFalse(GoogleAccountAgeProvider.isSupported());
        assertFalse(FacebookAccountAgeProvider.isSupported());
        Answer google = new Answer();
        Answer facebook = new Answer();
        GoogleAccountAgeProvider.getAgeInfo(google);
        FacebookAccountAgeProvider.getAgeInfo(facebook);
        assertEquals("-1 Not yet implemented.", google.text);
        assertEquals("-1 Not yet implemented.", facebook.text);
    }
}
