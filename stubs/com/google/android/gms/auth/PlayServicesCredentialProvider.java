// Stand-in for Google Play services' credential provider, the device's sign-in service: not Play
// services. It answers for the account that its caller signs in on the device, with no server.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * Hands out a Google ID token credential built from the account setAccount keeps in static fields,
 * shared by every instance.
 */
public class PlayServicesCredentialProvider implements CredentialProvider {

   private static String accountId;
   private static String accountIdToken;

   public PlayServicesCredentialProvider(Context context) {
   }

   /** Signs an account in on the device, with its ID token; a null id leaves none. */
   public static void setAccount(String id, String idToken) {
      accountId = id;
      accountIdToken = idToken;
   }

   @Override
   public boolean isAvailableOnDevice() {
      // Always true here, whereas the real provider depends on Play services being present.
      return true;
   }

   @Override
   public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
         Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
      boolean asksForGoogleId = false;
      for (CredentialOption option : request.getCredentialOptions()) {
         asksForGoogleId |= GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType());
      }
      if (accountId == null || !asksForGoogleId) {
         executor.execute(() -> callback.onError(new NoCredentialException("No Google account on the device")));
         return;
      }
      GoogleIdTokenCredential credential =
            new GoogleIdTokenCredential.Builder().setId(accountId).setIdToken(accountIdToken).build();
      executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
   }

   @Override
   public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
         Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
      // Every create request fails here, while the real provider can save passwords and passkeys.
      executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Sign-in only")));
   }

   @Override
   public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
         Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
      executor.execute(() -> callback.onResult(null));
   }
}
