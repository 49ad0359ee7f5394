/*
 * Drives the Facebook and Google account bridge calls of MainActivity end to end. Each flow that
 * needs a login starts a screen for a result; the tests answer it through BridgeTestBase with a
 * fake result Intent and then check the JSON reply. The request codes seen are 22001 for the
 * Facebook login screen, 22002 and 22003 for the timeline and friend share screens, and 21008 for
 * Google sign-in. A stored token or signed-in account skips the screen, which several tests check
 * by nextForResult returning null.
 */
package com.lorsato.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccountTest extends BridgeTestBase {
    @Override
    protected void beforeStart() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        Field f = GoogleSignIn.class.getDeclaredField("signedInAccount");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Keys and values alternate, so data("id", "g1") puts extra id = g1. An odd count throws on
     * the last key.
     */
    private static Intent data(String... kv) {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    private JSONObject json(String func) throws Exception {
        return new JSONObject(reply(func));
    }

    private IntentForResult screen(int code) {
        IntentForResult s = nextForResult();
        assertNotNull(s);
        assertEquals(code, s.requestCode);
        return s;
    }

    @Test
    public void facebookSignInCodes() throws Exception {
        call("SignInFacebook", "x", "in");
        IntentForResult s = screen(22001);
        assertEquals("[public_profile]", s.intent.getStringArrayListExtra("permissions").toString());
        answer(s, Activity.RESULT_OK, data("user_id", "u1", "access_token", "t1"));
        // user_id and access_token from the result come back as id and idToken.
        assertEquals("{\"code\":0,\"id\":\"u1\",\"idToken\":\"t1\"}", reply("in"));

        // The token stored by the first sign-in is reused: no screen starts and the reply carries
        // the same id.
        call("SignInFacebook", "", "again");
        assertNull(nextForResult());
        assertEquals("u1", json("again").getString("id"));

        AccessToken.setCurrentAccessToken(null);
        call("SignInFacebook", "", "c");
        answer(screen(22001), Activity.RESULT_CANCELED, null);
        assertEquals(1, json("c").getInt("code"));

        call("SignInFacebook", "", "e");
        // An error extra gives code 2 with the error text in idToken, and no token is kept.
        answer(screen(22001), Activity.RESULT_OK, data("error", "boom"));
        assertEquals(2, json("e").getInt("code"));
        assertTrue(json("e").getString("idToken").contains("boom"));

        assertNull(AccessToken.getCurrentAccessToken());

        // A token whose expires value is 1 counts as expired, so sign-in starts the login screen
        // again, and no reply comes while that screen is open.
        Bundle expired = data("access_token", "old").getExtras();
        expired.putLong("expires", 1);
        AccessToken.setCurrentAccessToken(new AccessToken(expired));
        call("SignInFacebook", "", "x");
        screen(22001);
        assertEquals(0, count("x"));
    }

    @Test
    public void facebookUserInfo() throws Exception {
        call("FBUserInfo", "{\"fields\":\"name\"}", "info");
        answer(screen(22001), Activity.RESULT_OK,
                data("user_id", "u1", "access_token", "t1", "name", "Ann", "email", "a@b.c"));
        JSONObject r = json("info");
        assertEquals(0, r.getInt("code"));
        // Only the requested name, plus id, comes back, even though the login result also carried
        // an email.
        assertEquals("{\"id\":\"u1\",\"name\":\"Ann\"}", r.getString("msg"));

        call("FBUserInfo", "{\"fields\":\"name,email\"}", "both");
        // With the token now stored, no screen starts and the added email field is returned.
        assertNull(nextForResult());
        assertEquals("a@b.c", new JSONObject(json("both").getString("msg")).getString("email"));

        call("FBUserInfo", "fields=name", "bad");
        assertEquals(6, json("bad").getInt("code"));
        // The pause lets any late second reply arrive before count checks that there is only one.
        Thread.sleep(100);
        assertEquals(1, count("bad"));

        AccessToken.setCurrentAccessToken(null);
        call("FBUserInfo", "{}", "c");
        answer(screen(22001), Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":1,\"msg\":\"Cancel\"}", reply("c"));
    }

    @Test
    public void facebookShares() throws Exception {
        String content = "{\"url\":\"https://x.io/p\",\"quote\":\"hi\"}";
        call("ShareFBFriend", content, "fr");
        answer(screen(22001), Activity.RESULT_OK, data("user_id", "u1", "access_token", "t1"));
        IntentForResult s = screen(22003);
        assertEquals("https://x.io/p", s.intent.getStringExtra("link"));
        assertEquals("hi", s.intent.getStringExtra("quote"));
        // After login the share screen opens with link and quote, and func gets nothing until that
        // screen answers.
        assertEquals(0, count("fr"));
        answer(s, Activity.RESULT_OK, null);
        assertEquals("{\"code\":0,\"msg\":\"\"}", reply("fr"));

        call("ShareFBTimeline", content, "tl");
        answer(screen(22002), Activity.RESULT_CANCELED, null);
        assertEquals(1, json("tl").getInt("code"));
        call("ShareFBTimeline", content, "te");
        answer(screen(22002), Activity.RESULT_OK, data("error", "x"));
        // Share errors differ by target: 8 for the timeline and 7 for a friend, while a cancel
        // gives 1.
        assertEquals(8, json("te").getInt("code"));
        call("ShareFBFriend", content, "fe");
        answer(screen(22003), Activity.RESULT_OK, data("error", "x"));
        assertEquals(7, json("fe").getInt("code"));

        // A missing url or quote gives 6 without starting any screen.
        call("ShareFBFriend", "{\"quote\":\"hi\"}", "nu");
        assertEquals(6, json("nu").getInt("code"));
        call("ShareFBTimeline", "{\"url\":\"https://x.io\"}", "nq");
        assertEquals(6, json("nq").getInt("code"));
        assertNull(nextForResult());

        AccessToken.setCurrentAccessToken(null);
        call("ShareFBTimeline", content, "lc");
        // Cancelling the login ends the share with a Cancel reply and no share screen.
        answer(screen(22001), Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":1,\"msg\":\"Cancel\"}", reply("lc"));
        assertNull(nextForResult());
    }

    @Test
    public void facebookSignOut() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(data("user_id", "u1", "access_token", "t1").getExtras()));
        call("SignOutFacebook", "", "out");
        assertEquals("logout ok", reply("out"));
        assertNull(AccessToken.getCurrentAccessToken());
        // Signing out again while already signed out still replies logout ok, and the next sign-in
        // needs the login screen.
        call("SignOutFacebook", "", "out2");
        assertEquals("logout ok", reply("out2"));
        call("SignInFacebook", "", "in");
        screen(22001);
    }

    @Test
    public void googleSignInAndOut() throws Exception {
        call("SignInGoogle", "x", "in");
        IntentForResult s = screen(21008);
        assertTrue(s.intent.getBooleanExtra("requestEmail", false));
        answer(s, Activity.RESULT_OK, data("id", "g1", "idToken", "gt", "email", "a@b.c"));
        assertEquals("{\"code\":0,\"id\":\"g1\",\"idToken\":\"gt\"}", reply("in"));

        call("SignInGoogle", "", "again");
        assertNull(nextForResult());
        assertEquals("gt", json("again").getString("idToken"));

        call("SignOutGoogle", "", "out");
        assertEquals("logout ok", reply("out"));
        call("SignInGoogle", "", "c");
        answer(screen(21008), Activity.RESULT_CANCELED, null);
        assertEquals(1, json("c").getInt("code"));
        assertEquals("Cancel", json("c").getString("idToken"));

        call("SignInGoogle", "", "e");
        // RESULT_OK without data counts as an error, code 2.
        answer(screen(21008), Activity.RESULT_OK, null);
        assertEquals(2, json("e").getInt("code"));

        // With activity checks on, a start with no resolvable handler throws, so sign-in cannot
        // show its screen and replies 2 at once.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("SignInGoogle", "", "none");
        assertEquals(2, json("none").getInt("code"));
    }

    @Test
    public void googleUserInfo() throws Exception {
        call("GGUserInfo", "{}", "info");
        answer(screen(21008), Activity.RESULT_OK, data("id", "g1", "idToken", "gt", "email", "a@b.c"));
        JSONObject r = json("info");
        assertEquals(0, r.getInt("code"));
        // msg nests the full sign-in JSON and adds the email as otherInfo.
        assertEquals("{\"code\":0,\"id\":\"g1\",\"idToken\":\"gt\",\"otherInfo\":\"a@b.c\"}", r.getString("msg"));

        call("SignOutGoogle", "", "out");
        call("GGUserInfo", "{}", "c");
        answer(screen(21008), Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":1,\"msg\":\"Cancel\"}", reply("c"));
    }
}
