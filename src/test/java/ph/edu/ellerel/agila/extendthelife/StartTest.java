/*
 * Tests the sign-in screen. Empty fields and a wrong password are refused, and a new email goes to
 * the account picker and on to each register form. A stored user goes to the screen of its level,
 * and each register form goes back to the picker. signInWith drives MethodScreen as a user would;
 * the auth stub lets any email in and remembers the first password used for it.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ph.edu.ellerel.agila.extendthelife.controller.general.AccountPickerScreen;
import ph.edu.ellerel.agila.extendthelife.controller.general.MethodScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.RegisterScreen;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.RegisterScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.RegisterScreenFirstAid;

public class StartTest extends ScreenTest {

    private static MethodScreen signInWith(String email, String password) {
        MethodScreen screen = start(MethodScreen.class);
        // It asks for the permissions that the report form and the main screens use.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Drops whatever screen MethodScreen started on launch, so nextScreen after signing in
        // sees only what Sign in opened.
        shadowOf(screen).getNextStartedActivity();
        type(screen, R.id.emailField, email);
        type(screen, R.id.passwordField, password);
        click(screen, "Sign in");
        return screen;
    }

    @Test
    public void aNewEmailSignsInAndPicksAnAccount() throws Exception {
        MethodScreen screen = signInWith("new@example.com", "secret");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen.isFinishing());
        Activity picker = follow(screen);
        assertTrue(picker instanceof AccountPickerScreen);
        // Each click is checked at once, since nextScreen consumes the intent it reads.
        click(picker, "First aider");
        assertEquals(RegisterScreenFirstAid.class.getName(), nextScreen(picker));
        click(picker, "Bystander");
        assertEquals(RegisterScreen.class.getName(), nextScreen(picker));
        click(picker, "Ambulance");
        assertEquals(RegisterScreenAmbulance.class.getName(), nextScreen(picker));
    }

    @Test
    public void aStoredUserOpensTheScreenOfItsLevel() {
        Class<?>[] screens = {HomeScreen.class, MainScreenRescuer.class, MainScreenAmbulance.class};
        for (int level = 1; level <= 3; level++) {
            String email = "user" + level + "@example.com";
            // The profile is written under the uid signIn returns; signing out afterwards makes
            // the screen do the sign-in itself, with the same password "secret".
            profile(signIn(email), String.valueOf(level));
            FirebaseAuth.getInstance().signOut();
            // Level 1 opens screens[0], level 2 screens[1], level 3 screens[2].
            assertEquals(screens[level - 1].getName(), nextScreen(signInWith(email, "secret")));
        }
    }

    @Test
    public void anEmptyFieldSignsNobodyIn() {
        // The screen refuses the empty password before auth is asked, since the stub would have
        // signed this unknown email in.
        MethodScreen screen = signInWith("new@example.com", "");
        assertEquals("Sign in Failed. Incomplete info.", dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextScreen(screen));
    }

    @Test
    public void aWrongPasswordOpensNothing() {
        signIn("known@example.com");
        // The stub remembers "secret" as this email's password, so "wrong" gets a failed task.
        FirebaseAuth.getInstance().signOut();
        MethodScreen screen = signInWith("known@example.com", "wrong");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextScreen(screen));
        assertEquals("Sign in failed. Check your email and password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRegisterFormGoesBackToTheAccountPicker() {
        signIn("new@example.com");
        for (Class<? extends Activity> form : new Class[]{RegisterScreen.class, RegisterScreenFirstAid.class, RegisterScreenAmbulance.class}) {
            Activity screen = start(form);
            screen.onBackPressed();
            assertEquals(AccountPickerScreen.class.getName(), nextScreen(screen));
        }
    }
}
