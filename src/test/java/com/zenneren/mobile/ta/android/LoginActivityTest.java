/*
 * Robolectric tests of LoginActivity against the local test server. Credentials are entered
 * through the screen, and the test then waits for the activity to finish or for the error view to
 * show. It reads the application's token and user name, the server's recorded login attempts, the
 * login_page_shown flag and the next started activity. Empty fields must be refused on the device,
 * which the test checks by comparing the server's attempt count before and after.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The login step: validation, authentication against the web API, the token, errors, the web links. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Builds a new LoginActivity through create, start and resume for each test, so no test sees
     * another's field values.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static TextView error(LoginActivity login) {
        return login.findViewById(R.id.tv_error);
    }

    @Test
    public void knownUserLogsInKeepsTokenAndGoesOnToTheMap() {
        LoginActivity login = open();

        logInOnScreen(login, "driver@example.com", "Drive511!");

        // Finishing is the sign that login succeeded; the token, user name and server records are
        // read only after it.
        waitFor(login::isFinishing);
        assertFalse(MyApplication.getInstance().getToken().isEmpty());
        assertEquals("driver", MyApplication.getInstance().getUserName());
        // The newest server record is the attempt just made, hence the last index.
        List<JsonObject> tries = server().records("login");
        assertTrue(tries.get(tries.size() - 1).get("ok").getAsBoolean());
        // the password travels in the request's body, not in its address
        assertFalse(tries.get(tries.size() - 1).get("url").getAsString().contains("Drive511"));
        assertTrue(TAConfigurations.getConfigurations().getBoolean("login_page_shown", false));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = open();

        logInOnScreen(login, "driver@example.com", "wrong");

        waitFor(() -> error(login).getVisibility() == View.VISIBLE);
        assertEquals("The user name or password is incorrect.", error(login).getText().toString());
        // The progress bar must be gone again after a failed attempt, so the screen is back in its
        // editable state.
        assertEquals(View.GONE, login.findViewById(R.id.rl_progress_bar).getVisibility());
        assertTrue(MyApplication.getInstance().getToken().isEmpty());
        assertFalse(login.isFinishing());

        // typing again hides the error
        ((EditText) login.findViewById(R.id.et_password)).setText("Drive511");
        // INVISIBLE, not GONE, keeps the error's space in the layout while it is hidden.
        assertEquals(View.INVISIBLE, error(login).getVisibility());
    }

    @Test
    public void emptyFieldIsRefusedWithoutAsking() {
        // Server login records are counted before the screen opens, so any attempt made by this
        // test would change the count.
        int tries = server().records("login").size();
        LoginActivity login = open();

        logInOnScreen(login, "driver@example.com", "");

        assertEquals(login.getString(R.string.password_empty_warning), error(login).getText().toString());
        assertEquals(View.VISIBLE, error(login).getVisibility());
        // Now the password is filled and the user name is empty, and the user name warning must
        // replace the password warning in the same view.
        logInOnScreen(login, "", "Drive511!");
        assertEquals(login.getString(R.string.user_name_empty_warning), error(login).getText().toString());
        // runFor(500) gives any request time to reach the server before the unchanged count is
        // asserted.
        runFor(500);
        assertEquals(tries, server().records("login").size());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirWebPages() {
        LoginActivity login = open();
        // Both links are built from the stored web_url. startsWith still matches if text follows
        // the page path, such as query parameters.
        String web = TAConfigurations.getConfigurations().getString("web_url", "");

        login.findViewById(R.id.tv_forgot_password).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getStringExtra("url").startsWith(web + "pages/forgot-password"));

        login.findViewById(R.id.tv_new_registration).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertNotNull(register);
        assertTrue(register.getStringExtra("url").startsWith(web + "pages/register"));
    }
}
