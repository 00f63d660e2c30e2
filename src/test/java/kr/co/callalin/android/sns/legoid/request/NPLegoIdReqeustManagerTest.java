/*
 * Checks how NPLegoIdReqeustManager turns LEGO ID callbacks into NXAuthListener codes and bundles,
 * using LegoIdService's account, session and one-shot failure. The listener keeps only the last
 * code and bundle, so each assertion reads the call just before it. setUp clears the account, the
 * pending failure and the cookie, and then configures the environment. The manager is a singleton
 * and LegoIdService keeps static state, so anything not reset here would leak between tests.
 */
package kr.co.callalin.android.sns.legoid.request;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.LegoIdService;

import kr.co.callalin.android.sns.NXAuthListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NPLegoIdReqeustManagerTest {
    private final NPLegoIdReqeustManager manager = NPLegoIdReqeustManager.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Stays -1 until the first callback; setUp asserts 0 right after its call, so callbacks must
     * arrive synchronously.
     */
    private int code = -1;
    private Bundle result;
    private final NXAuthListener listener = (resultCode, message, bundle) -> {
        code = resultCode;
        result = bundle;
    };
    private JSONObject account;

    @Before
    public void setUp() throws Exception {
        account = new JSONObject().put("PublicUserId", "u1").put("Email", "u1@example.com")
                .put("Gender", "Female").put("Avatar", "avatar.png").put("UserName", "brick")
                .put("Age", 12).put("DateOfBirth", 1267704000000L); // 2010-03-04 12:00 UTC
        LegoIdService.setAccount(null);
        LegoIdService.failNextRequest(null);
        Cookies.deleteAll(context);
        // Without an environment, login, user and logout requests would all get ResponseError.
        manager.executeEndpointConfigurator(context, "venice", "production", listener);
        assertEquals(0, code);
    }

    private void signIn() {
        // The account is set before login because the login page signs in whatever account
        // LegoIdService holds at that moment.
        LegoIdService.setAccount(account);
        manager.login(activity, listener);
    }

    @Test
    public void endpointFailsWithoutEnvironment() {
        manager.executeEndpointConfigurator(context, "venice", "", listener);
        // An empty environment is expected to give 90902.
        assertEquals(90902, code);
    }

    @Test
    public void loginSignsInTheAccountOrIsDismissed() {
        // With no account the login page is dismissed, which is expected to give 90906.
        manager.login(activity, listener);
        assertEquals(90906, code);
        signIn();
        assertEquals(0, code);
        assertTrue(result.getString(NPLegoIdReqeustManager.KEY_LOGIN_RESULT).contains("brick"));
    }

    @Test
    public void cookieExistsOnlyAfterLogin() {
        manager.requestCookie(listener);
        // No session yet means no cookie value, expected as 90909.
        assertEquals(90909, code);
        signIn();
        manager.requestCookie(listener);
        assertEquals(0, code);
        assertFalse(result.getString(NPLegoIdReqeustManager.KEY_LEGOID_COOKIES).isEmpty());
    }

    @Test
    public void currentUserFillsTheBundle() throws Exception {
        manager.getCurrentUser(context, listener);
        // Before login the user data comes back not authenticated, expected as 90910.
        assertEquals(90910, code);
        signIn();
        manager.getCurrentUser(context, listener);
        assertEquals(0, code);
        assertEquals("u1", result.getString("KEY_ID"));
        assertEquals("brick", result.getString("KEY_PERSON_NAME"));
        assertEquals("avatar.png", result.getString("KEY_PICTURE_URL"));
        assertEquals("u1@example.com", result.getString("KEY_EMAIL"));
        // A single Age of 12 is expected at both ends of the age range.
        assertEquals(12, result.getInt("KEY_AGERANGE_MIN"));
        assertEquals(12, result.getInt("KEY_AGERANGE_MAX"));
        assertEquals("2010.03.04", result.getString("KEY_BIRTHDAY"));
        // Gender is expected as 1 for Female, 0 for MALE and 2 for any other text.
        assertEquals(1, result.getInt("KEY_GENDER"));
        // Edits to account take effect without a new login, because LegoIdService holds this same
        // object.
        account.put("Gender", "MALE");
        manager.getCurrentUser(context, listener);
        assertEquals(0, result.getInt("KEY_GENDER"));
        account.put("Gender", "unknown");
        manager.getCurrentUser(context, listener);
        assertEquals(2, result.getInt("KEY_GENDER"));
        account.remove("Email");
        manager.getCurrentUser(context, listener);
        // Without Email the request is expected to fail with 90402, the same code that
        // UnknownError gives below.
        assertEquals(90402, code);
    }

    @Test
    public void logoutClearsTheCookieAndTellsTheListener() {
        // A one-element array, because a lambda cannot assign a local variable.
        boolean[] told = {false};
        manager.setLegoIdLogoutListener(() -> told[0] = true);
        signIn();
        manager.logout(context, listener);
        assertEquals(0, code);
        assertTrue(told[0]);
        manager.requestCookie(listener);
        // After logout the session is gone, so a cookie request is again expected to give 90909.
        assertEquals(90909, code);
    }

    @Test
    public void connectionErrorsMapToCodes() {
        signIn();
        // failNextRequest affects only the next request, because takeFailure clears it.
        LegoIdService.failNextRequest(ConnectionErrors.HttpConnectionTimeout);
        manager.getCurrentUser(context, listener);
        // Both timeouts, connection and socket, are expected to give 10008 whichever request meets
        // them.
        assertEquals(10008, code);
        LegoIdService.failNextRequest(ConnectionErrors.SocketTimeout);
        manager.logout(context, listener);
        assertEquals(10008, code);
        LegoIdService.failNextRequest(ConnectionErrors.ResponseError);
        manager.login(activity, listener);
        // ResponseError at login is expected to give 90901.
        assertEquals(90901, code);
        LegoIdService.failNextRequest(ConnectionErrors.UnknownError);
        manager.executeEndpointConfigurator(context, "venice", "production", listener);
        // UnknownError during endpoint configuration is expected to give 90402.
        assertEquals(90402, code);
    }
}
