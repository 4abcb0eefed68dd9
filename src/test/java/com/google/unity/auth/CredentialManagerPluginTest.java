/*
 * Checks the sign-in callback of the credential plug-in when credentials come from the Play
 * services provider. A valid ID token yields code 0, the account id and the token's sub claim. A
 * missing account, a token without sub or a malformed token each yield {12, null, null}. Each case
 * sets the account first, then signs in and drains the main looper, so the posted callback has run
 * before the result is read.
 */
package com.google.unity.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.PlayServicesCredentialProvider;
import com.mt.jumpext.JumpActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class CredentialManagerPluginTest {

    private static final Object[] FAILED = {12, null, null};

    @Before
    public void launch() {
        // A device whose credentials come from Play services' provider, not the framework service.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        Robolectric.buildActivity(JumpActivity.class).setup();
    }

    /** An ID token of three dot-separated parts whose payload is the given JSON. */
    public static String jwt(String payload) {
        // URL-safe Base64 without padding, as ID tokens use. The header names RS256, and the fixed
        // third part is enough for the success case to pass.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    private Object[] signIn(String id, String idToken) {
        PlayServicesCredentialProvider.setAccount(id, idToken);
        // A one-slot array lets the lambda store its result, since a lambda cannot assign a local
        // variable. The slot stays null if the callback never runs.
        Object[][] result = new Object[1][];
        new CredentialManagerPlugin(UnityPlayer.currentActivity, "1234-web.apps.googleusercontent.com")
                .signIn((code, accountId, subject) -> result[0] = new Object[] {code, accountId, subject});
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void signInGivesIdAndSubject() {
        assertArrayEquals(new Object[] {0, "player@example.com", "110248495921238986420"},
                signIn("player@example.com", jwt("{\"iss\":\"https://accounts.google.com\",\"sub\":\"110248495921238986420\"}")));
    }

    @Test
    public void failuresGive12() {
        assertArrayEquals(FAILED, signIn(null, null));
        assertArrayEquals(FAILED, signIn("player@example.com", jwt("{\"iss\":\"https://accounts.google.com\"}")));
        assertArrayEquals(FAILED, signIn("player@example.com", "not-a-jwt"));
    }
}
