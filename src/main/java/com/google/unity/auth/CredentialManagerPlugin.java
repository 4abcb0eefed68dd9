/*
 * Runs a Sign in with Google request through Android's Credential Manager and reports the outcome
 * through a three-argument callback. signIn builds a request with the web client id given at
 * construction, asks for a credential asynchronously with continuations posted to the main looper,
 * and passes the response to handleCredentialResponse. That method unpacks a Google ID token
 * credential and extracts the subject claim from the token payload with parseSubjectFromIdToken.
 * Results are delivered on the UI thread: 0 with id and subject on success, 12 with nulls on every
 * failure path. Debug logging is a static switch shared by all instances.
 */
package com.google.unity.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class CredentialManagerPlugin {

  /**
   * A result of 0 comes with the credential id and token subject; a result of 12 comes with two
   * nulls.
   */
  public interface AuthResultCallback {
    void onResult(int result, String id, String subject);
  }

  private static final String TAG = "CredentialManagerPlugin";
  private final Activity activity;
  private CredentialManager credentialManager;
  /**
   * Static, so one enableDebugLogging call turns logging on or off for every instance, including
   * constructor logging of later ones.
   */
  private static boolean debugLogEnabled;
  /**
   * Each signIn call overwrites this, so a response to an earlier request is reported to the most
   * recently supplied callback.
   */
  private AuthResultCallback authCallback;
  private String webClientId;

  public CredentialManagerPlugin(Activity activity, String webClientId) {
    this.activity = activity;
    this.credentialManager = CredentialManager.create(activity);
    this.webClientId = webClientId;
    logDebug("CredentialManagerPlugin created");
  }

  private static void logDebug(String msg) {
    if (debugLogEnabled) {
      Log.d(TAG, msg);
    }
  }

  public void signIn(AuthResultCallback callback) {
    logDebug("signIn called");
    this.authCallback = callback;

    // Posts each continuation to the main looper, so the onResult and onError handlers below run
    // on the main thread.
    Executor executor =
        runnable -> {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(runnable);
        };

    try {

      GetSignInWithGoogleOption.Builder signInWithGoogleBuilder =
          new GetSignInWithGoogleOption.Builder(webClientId);

      GetCredentialRequest request =
          new GetCredentialRequest.Builder()
              .addCredentialOption(signInWithGoogleBuilder.build())
              .build();

      // The null argument is the cancellation signal, so this request offers no way to be
      // cancelled.
      credentialManager.getCredentialAsync(
          activity,
          request,
          null,
          executor,
          new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse response) {
              handleCredentialResponse(response);
            }

            @Override
            public void onError(GetCredentialException error) {
              logDebug("Error getting credential: " + error.getMessage());
              if (authCallback != null) {
                activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
              }
            }
          });
    } catch (Exception e) {
      logDebug("Exception during signIn: " + e.getMessage());
      if (authCallback != null) {
        activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
      }
    }
  }

  private void handleCredentialResponse(GetCredentialResponse response) {
    Credential credential = response.getCredential();
    if (credential instanceof CustomCredential) {
      CustomCredential customCredential = (CustomCredential) credential;
      // Only the Google ID token type is accepted; any other custom credential type falls to the
      // else branch.
      if (customCredential
          .getType()
          .equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
        try {
          GoogleIdTokenCredential googleIdTokenCredential =
              GoogleIdTokenCredential.createFrom(customCredential.getData());

          String id = googleIdTokenCredential.getId();
          String idToken = googleIdTokenCredential.getIdToken();

          String subject = parseSubjectFromIdToken(idToken);

          // Success depends on the parsed subject, not on the id; a missing or empty sub claim
          // yields 12 even when the credential itself was valid.
          if (subject != null && !subject.isEmpty()) {
            logDebug("Google ID token credential successfully processed");
            if (authCallback != null) {
              activity.runOnUiThread(() -> authCallback.onResult(0, id, subject));
            }
          } else {
            logDebug("Failed to extract subject from ID token");
            if (authCallback != null) {
              activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
            }
          }
        } catch (Exception e) {
          logDebug("Error processing Google ID token: " + e.getMessage());
          if (authCallback != null) {
            activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
          }
        }
      } else {
        logDebug("Unexpected credential type: " + customCredential.getType());
        if (authCallback != null) {
          activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
        }
      }
    } else {
      logDebug("Received non-custom credential");
      if (authCallback != null) {
        activity.runOnUiThread(() -> authCallback.onResult(12, null, null));
      }
    }
  }

  public void signOut() {
    logDebug("signOut called");
  }

  /**
   * Reads the payload of a dot-separated token without verifying its signature and returns the sub
   * value, or null on any problem.
   */
  private String parseSubjectFromIdToken(String idToken) {
    if (idToken == null || idToken.isEmpty()) {
      return null;
    }

    try {
      String[] parts = idToken.split("\\.");

      if (parts.length < 2) {
        return null;
      }

      // The second segment holds the payload; the first is the header.
      String payload = parts[1];

      // Restores stripped Base64 padding, e.g. a 22-character payload gets two "=" to reach 24,
      // because 22 % 4 == 2.
      while (payload.length() % 4 != 0) {
        payload += "=";
      }

      byte[] decodedBytes = android.util.Base64.decode(payload, android.util.Base64.URL_SAFE);
      String decodedString = new String(decodedBytes, "UTF-8");

      // A plain text search rather than JSON parsing: it finds the first "sub" key, then takes the
      // first quoted string after the following colon.
      int subIndex = decodedString.indexOf("\"sub\"");
      if (subIndex == -1) {
        return null;
      }

      int colonIndex = decodedString.indexOf(":", subIndex);
      if (colonIndex == -1) {
        return null;
      }

      int startQuote = decodedString.indexOf("\"", colonIndex);
      if (startQuote == -1) {
        return null;
      }

      int endQuote = decodedString.indexOf("\"", startQuote + 1);
      if (endQuote == -1) {
        return null;
      }

      return decodedString.substring(startQuote + 1, endQuote);

    } catch (Exception e) {
      logDebug("Error parsing JWT token: " + e.getMessage());
      return null;
    }
  }

  public void enableDebugLogging(boolean debugLogEnabled) {
    CredentialManagerPlugin.debugLogEnabled = debugLogEnabled;
  }
}
