/*
 * Reads the user's age signal from the app store content provider at AMAZON_AGE_DATA_URI and hands
 * it to the Unity side through AgeGuardCallback. isSupported runs the same query as getAgeInfo but
 * only checks that a row comes back. getAgeInfo reads that row and rejects any responseStatus
 * other than SUCCESS, using getErrorCode and getErrorMessage. It passes the remaining fields to
 * buildAgeInfoJson, whose string goes to onSuccess. Failures in getAgeInfo go through fail, which
 * logs and then calls onError with one of the negative codes below; a missing current Unity
 * activity throws and is reported as a failure too.
 */
package com.jalroren.ageguard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon Age Provider
 */
public class AmazonAgeProvider {
    
    private static final String TAG = "AmazonAgeProvider";
    
    // Amazon ContentProvider constants
    private static final String AMAZON_AGE_DATA_URI = "content://amzn_appstore/getUserAgeData";
    /**
     * Column names for the separate-column layout; the same strings serve as keys when the row
     * instead carries one JSON object in column 0.
     */
    private static final String COLUMN_RESPONSE_STATUS = "responseStatus";
    private static final String COLUMN_USER_STATUS = "userStatus";
    private static final String COLUMN_AGE_LOWER = "ageLower";
    private static final String COLUMN_AGE_UPPER = "ageUpper";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";
    
    // Error codes
    private static final int APP_NOT_OWNED = -1;
    private static final int INTERNAL_TRANSIENT_ERROR = -2;
    private static final int INTERNAL_ERROR = -3;
    private static final int FEATURE_NOT_SUPPORTED = -4;
    /**
     * Used when no non-empty responseStatus could be read, in either row layout.
     */
    private static final int JSON_PARSE_ERROR = -5;
    /**
     * Used only when buildAgeInfoJson returns null.
     */
    private static final int UNKNOWN_STATUS = -6;
    
    /**
     * Logs logMessage and forwards code and errorMessage to onError; the two texts can differ, so
     * the log may hold detail the caller never sees. Callers return right after it so no later
     * step also reports.
     */
    private static void fail(AgeGuardCallback callback, int code, String logMessage, String errorMessage) {
        Log.w(TAG, "[MTAgeGuard][getAgeInfo] " + logMessage);
        callback.onError(code, errorMessage);
    }
    
    /**
     * Returns true only when the query yields a cursor with at least one row; it never reads
     * responseStatus, so a row reporting APP_NOT_OWNED or FEATURE_NOT_SUPPORTED still counts as
     * supported. Every failure, including a null current activity, gives false instead of
     * throwing.
     */
    public static boolean isSupported() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            if (context == null) {
                Log.w(TAG, "[MTAgeGuard][isSupported] Context is null");
                return false;
            }
            
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                Log.w(TAG, "[MTAgeGuard][isSupported] ContentResolver is null");
                return false;
            }
            
            Cursor cursor = null;
            boolean isSupported = false;
            
            try {
                cursor = resolver.query(Uri.parse(AMAZON_AGE_DATA_URI), null, null, null, null);
                
                if (cursor == null) {
                    Log.w(TAG, "[MTAgeGuard][isSupported] Query returned null cursor");
                } else if (cursor.moveToFirst()) {
                    isSupported = true;
                } else {
                    Log.w(TAG, "[MTAgeGuard][isSupported] Cursor empty");
                }
            } catch (Exception e) {
                Log.w(TAG, "[MTAgeGuard][isSupported] Query failed: " + e.getMessage());
                isSupported = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            return isSupported;
            
        } catch (Exception e) {
            Log.w(TAG, "[MTAgeGuard][isSupported] Unexpected error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Queries the provider once. Steps run in order: context and resolver checks, query, first-row
     * check, responseStatus read, status check, field read, JSON build. A null cursor is reported
     * as APP_NOT_OWNED, while an empty cursor is INTERNAL_ERROR.
     */
    public static void getAgeInfo(AgeGuardCallback callback) {
        try {
            // A null currentActivity throws here and the outer catch reports it as INTERNAL_ERROR
            // with an initialization message.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            if (context == null) {
                fail(callback, INTERNAL_ERROR, "Context is null", "Context is null");
                return;
            }
            
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                fail(callback, INTERNAL_ERROR, "ContentResolver is null", "ContentResolver is null");
                return;
            }
            
            Cursor cursor = null;
            
            try {
                cursor = resolver.query(Uri.parse(AMAZON_AGE_DATA_URI), null, null, null, null);
                
                if (cursor == null) {
                    fail(callback, APP_NOT_OWNED, "查询返回null", 
                         "App not installed from Amazon Appstore or API not available");
                    return;
                }
                
                if (!cursor.moveToFirst()) {
                    fail(callback, INTERNAL_ERROR, "Query returned empty result", 
                         "Query returned empty result");
                    return;
                }
                
                // The row holds either separate columns or a single JSON column
                String responseStatus = null;
                String userStatus = null;
                Integer ageLower = null;
                Integer ageUpper = null;
                String userId = null;
                String mostRecentApprovalDate = null;
                
                // responseStatus
                int responseStatusIndex = cursor.getColumnIndex(COLUMN_RESPONSE_STATUS);
                // A responseStatus column marks the separate-column layout; without it, column 0
                // is taken as a JSON object, and all fields are read from it here, before the
                // status is checked.
                if (responseStatusIndex >= 0) {
                    responseStatus = cursor.getString(responseStatusIndex);
                } else {
                    try {
                        String json = cursor.getString(0);
                        // Text not starting with a brace leaves responseStatus null, which the
                        // check below reports as JSON_PARSE_ERROR.
                        if (json != null && json.trim().startsWith("{")) {
                            JSONObject jsonObj = new JSONObject(json);
                            // optString defaults to an empty string, so missing keys give empty
                            // values rather than null, and an empty responseStatus is rejected
                            // below as missing.
                            responseStatus = jsonObj.optString(COLUMN_RESPONSE_STATUS, "");
                            userStatus = jsonObj.optString(COLUMN_USER_STATUS, "");
                            // getInt throws on a non-numeric value; the catch then leaves this and
                            // the later fields null while responseStatus already holds its value.
                            ageLower = jsonObj.has(COLUMN_AGE_LOWER) && !jsonObj.isNull(COLUMN_AGE_LOWER) ? jsonObj.getInt(COLUMN_AGE_LOWER) : null;
                            ageUpper = jsonObj.has(COLUMN_AGE_UPPER) && !jsonObj.isNull(COLUMN_AGE_UPPER) ? jsonObj.getInt(COLUMN_AGE_UPPER) : null;
                            userId = jsonObj.optString(COLUMN_USER_ID, "");
                            mostRecentApprovalDate = jsonObj.optString(COLUMN_MOST_RECENT_APPROVAL_DATE, "");
                        }
                    } catch (Exception e) {
                        // Fields not parsed before the failure stay null
                    }
                }
                
                if (responseStatus == null || responseStatus.isEmpty()) {
                    fail(callback, JSON_PARSE_ERROR, "responseStatus missing", 
                         "Failed to read responseStatus from cursor");
                    return;
                }
                
                // Example: INTERNAL_TRANSIENT_ERROR gives code -2 with a retry message; an
                // unrecognised status such as FOO gives code -3 with "Unknown error: FOO".
                if (!"SUCCESS".equals(responseStatus)) {
                    String errorMsg = getErrorMessage(responseStatus);
                    fail(callback, getErrorCode(responseStatus), 
                         "responseStatus=" + responseStatus, errorMsg);
                    return;
                }
                
// 从独立列读取数据
                if (responseStatusIndex >= 0) {
                    // userStatus
                    int userStatusIndex = cursor.getColumnIndex(COLUMN_USER_STATUS);
                    // Column-layout fields are read only after the status passed; each column is
                    // optional and stays null when absent, and the ages also stay null when their
                    // cell is null.
                    if (userStatusIndex >= 0) {
                        userStatus = cursor.getString(userStatusIndex);
                    }
                    
                    // ageLower
                    int ageLowerIndex = cursor.getColumnIndex(COLUMN_AGE_LOWER);
                    if (ageLowerIndex >= 0 && !cursor.isNull(ageLowerIndex)) {
                        ageLower = cursor.getInt(ageLowerIndex);
                    }
                    
                    // ageUpper
                    int ageUpperIndex = cursor.getColumnIndex(COLUMN_AGE_UPPER);
                    if (ageUpperIndex >= 0 && !cursor.isNull(ageUpperIndex)) {
                        ageUpper = cursor.getInt(ageUpperIndex);
                    }
                    
                    // userId
                    int userIdIndex = cursor.getColumnIndex(COLUMN_USER_ID);
                    if (userIdIndex >= 0) {
                        userId = cursor.getString(userIdIndex);
                    }
                    
                    // mostRecentApprovalDate
                    int approvalDateIndex = cursor.getColumnIndex(COLUMN_MOST_RECENT_APPROVAL_DATE);
                    if (approvalDateIndex >= 0) {
                        mostRecentApprovalDate = cursor.getString(approvalDateIndex);
                    }
                }
                
// 构建返回数据
                String resultJson = buildAgeInfoJson(userStatus, ageLower, ageUpper, userId, mostRecentApprovalDate);
                
                // A null here comes only from a JSONException inside buildAgeInfoJson, yet the
                // message names the user status.
                if (resultJson == null) {
                    fail(callback, UNKNOWN_STATUS, "Failed to build age info JSON", 
                         "Unknown user status: " + userStatus);
                    return;
                }
                
                callback.onSuccess(resultJson);
                
            } catch (SecurityException e) {
                // The three catches differ only in message text; all report INTERNAL_ERROR.
                fail(callback, INTERNAL_ERROR, "Security exception: " + e.getMessage(), 
                     "Security exception: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                fail(callback, INTERNAL_ERROR, "Illegal argument: " + e.getMessage(), 
                     "Illegal argument: " + e.getMessage());
            } catch (Exception e) {
                fail(callback, INTERNAL_ERROR, "Query error: " + e.getMessage(), 
                     "Query error: " + e.getMessage());
            } finally {
                // The early returns above also leave through this finally, so the cursor is closed
                // on every path.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            
        } catch (Exception e) {
            fail(callback, INTERNAL_ERROR, "Initialization error: " + e.getMessage(), 
                 "Error initializing: " + e.getMessage());
        }
    }
    
    /**
     * Anything unrecognised falls back to INTERNAL_ERROR, so the code alone cannot tell an unknown
     * status from a real internal error; only the message from getErrorMessage carries the raw
     * status.
     */
    private static int getErrorCode(String responseStatus) {
        switch (responseStatus) {
            case "INTERNAL_ERROR":
                return INTERNAL_ERROR;
            case "INTERNAL_TRANSIENT_ERROR":
                return INTERNAL_TRANSIENT_ERROR;
            case "APP_NOT_OWNED":
                return APP_NOT_OWNED;
            case "FEATURE_NOT_SUPPORTED":
                return FEATURE_NOT_SUPPORTED;
            default:
                return INTERNAL_ERROR;
        }
    }
    
    private static String getErrorMessage(String responseStatus) {
        switch (responseStatus) {
            case "INTERNAL_ERROR":
                return "Internal error occurred";
            case "INTERNAL_TRANSIENT_ERROR":
                return "Transient error occurred. Please try again later";
            case "APP_NOT_OWNED":
                return "App not installed from Amazon Appstore";
            case "FEATURE_NOT_SUPPORTED":
                return "Feature not supported by Amazon";
            default:
                return "Unknown error: " + responseStatus;
        }
    }
    
    /**
     * Every branch sets success, userStatus, platform, installId, age, ageLower, ageUpper and
     * mostRecentApprovalDate, so the consumer can read each key without checking. userId is
     * written as installId, an empty string when null.
     */
    private static String buildAgeInfoJson(String userStatus, Integer ageLower, Integer ageUpper, 
                                          String userId, String mostRecentApprovalDate) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", true);
            
            // userStatus
            result.put("userStatus", userStatus != null ? userStatus : "UNKNOWN");
            
            result.put("platform", "Amazon");
            
            // userID
            result.put("installId", userId != null ? userId : "");
            
// 根据 userStatus 设置年龄信息
            if ("VERIFIED".equals(userStatus)) {
                // VERIFIED: 18+
                result.put("age", 18);
                // The passed ages and approval date are ignored; age and both bounds are fixed at
                // 18.
                result.put("ageLower", 18);
                result.put("ageUpper", 18);
                result.put("mostRecentApprovalDate", "");
            } else if ("SUPERVISED".equals(userStatus)) {
                // SUPERVISED: age is the upper bound, falling back to the lower bound
                int actualAgeUpper = ageUpper != null ? ageUpper : (ageLower != null ? ageLower : 0);
                // Example: ageLower 13 and ageUpper 15 give age 15; ageLower 13 with no upper
                // bound gives age 13 and ageUpper 0; with neither, all three are 0.
                result.put("age", actualAgeUpper);
                result.put("ageLower", ageLower != null ? ageLower : 0);
                result.put("ageUpper", ageUpper != null ? ageUpper : 0);
                result.put("mostRecentApprovalDate", mostRecentApprovalDate != null ? mostRecentApprovalDate : "");
            } else if ("UNKNOWN".equals(userStatus)) {
                // UNKNOWN
                result.put("userStatus", "UNKNOWN");
                result.put("age", 0);
                result.put("ageLower", 0);
                result.put("ageUpper", 0);
                result.put("mostRecentApprovalDate", "");
            } else if (userStatus != null && !userStatus.isEmpty()) {
                // 其他非空状态值
                result.put("userStatus", "EMPTY");
                result.put("age", 0);
                result.put("ageLower", 0);
                result.put("ageUpper", 0);
                result.put("mostRecentApprovalDate", "");
            } else {
                // 空状态
                result.put("userStatus", "EMPTY");
                result.put("age", 0);
                result.put("ageLower", 0);
                result.put("ageUpper", 0);
                result.put("mostRecentApprovalDate", "");
            }
            
            return result.toString();
            
        } catch (JSONException e) {
            // Returning null makes getAgeInfo report UNKNOWN_STATUS.
            Log.w(TAG, "[MTAgeGuard] buildAgeInfoJson() - 构建JSON异常: " + e.getMessage());
            return null;
        }
    }
}
