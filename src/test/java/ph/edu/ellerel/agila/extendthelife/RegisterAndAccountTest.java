/*
 * Checks the three registration forms and the three account screens through two shared scenarios,
 * registers and edits. Each scenario is given the screen class, the id of its city field and the
 * screen it should open. A refused save must leave the database untouched and open nothing, while
 * a good one writes users/<uid> and moves on. Levels are stored as the strings "1" to "3", but the
 * account type in the preferences is an int.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;

import ph.edu.ellerel.agila.extendthelife.controller.normal.AccountScreenNormal;
import ph.edu.ellerel.agila.extendthelife.controller.normal.FormScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.MainScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.RegisterScreen;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.AccountScreenRescuer;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.AccountScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.RegisterScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.HomeScreenFirstAid;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.RegisterScreenFirstAid;

public class RegisterAndAccountTest extends ScreenTest {

    /** A form with its city field empty is refused and writes nothing; filled, it saves the profile. */
    private Activity registers(Class<? extends Activity> form, int city, String userlvlid, Class<?> next) {
        String uid = signIn("new@example.com");
        Activity screen = start(form);
        // Fills every EditText, so the city field is the only thing that changes between the two
        // attempts.
        fillAll(screen, "x");
        // A single space counts as empty: the form refuses whitespace-only input.
        type(screen, city, " ");
        click(screen, "Register");
        assertEquals("Register Failed. Incomplete info.", dialogMessage());
        // Nothing at all under users, not even a partial profile.
        assertNull(read("users"));
        assertNull(nextScreen(screen));

        type(screen, city, "Manila");
        click(screen, "Register");
        assertEquals(userlvlid, read("users/" + uid + "/userlvlid"));
        assertEquals(uid, read("users/" + uid + "/userid"));
        assertEquals("Manila", read("users/" + uid + "/city"));
        assertEquals(next.getName(), nextScreen(screen));
        // Returned so the caller can check what the form stored in its preferences.
        return screen;
    }

    private static int accountType(Activity screen) {
        // Reads 0 when the form stored no account type.
        return screen.getSharedPreferences("ETL Pref", Context.MODE_PRIVATE).getInt("accountType", 0);
    }

    @Test
    public void registerScreenSavesABystander() {
        // The bystander's stored account type is not checked.
        registers(RegisterScreen.class, R.id.cityNormalField, "1", HomeScreen.class);
    }

    @Test
    public void registerScreenFirstAidSavesAFirstAider() {
        Activity screen = registers(RegisterScreenFirstAid.class, R.id.cityFirstAidField, "2", MainScreenRescuer.class);
        assertEquals(2, accountType(screen));
    }

    @Test
    public void registerScreenAmbulanceSavesAnAmbulance() {
        Activity screen = registers(RegisterScreenAmbulance.class, R.id.cityAmbulanceField, "3", MainScreenAmbulance.class);
        assertEquals(3, accountType(screen));
    }

    /** Shows the stored profile; an empty field is refused; an edit is saved and opens the home screen. */
    private void edits(Class<? extends Activity> account, int city, Class<?> home) {
        String uid = signIn("known@example.com");
        // Level 1 for all three account screens; the check after saving shows that an edit keeps
        // whatever level is stored.
        profile(uid, "1");
        Activity screen = start(account);
        assertEquals("Manila", ((EditText) screen.findViewById(city)).getText().toString());

        type(screen, city, "");
        click(screen, "Save");
        assertEquals("Register Failed. Incomplete info.", dialogMessage());
        // The refused save left the stored city as it was.
        assertEquals("Manila", read("users/" + uid + "/city"));
        assertNull(nextScreen(screen));

        type(screen, city, "Cebu");
        click(screen, "Save");
        assertEquals("Cebu", read("users/" + uid + "/city"));
        assertEquals("1", read("users/" + uid + "/userlvlid"));
        assertEquals(home.getName(), nextScreen(screen));
    }

    @Test
    public void accountScreenNormalEditsTheProfile() {
        edits(AccountScreenNormal.class, R.id.cityAccountNormalField, HomeScreen.class);
    }

    @Test
    public void accountScreenRescuerEditsTheProfile() {
        edits(AccountScreenRescuer.class, R.id.cityAccountRescuerField, HomeScreenFirstAid.class);
    }

    @Test
    public void accountScreenAmbulanceEditsTheProfile() {
        edits(AccountScreenAmbulance.class, R.id.cityAccountAmbulanceField, HomeScreenAmbulance.class);
    }

    @Test
    public void formScreenBackOpensMainScreen() {
        // Nobody is signed in here; back still opens the main screen.
        FormScreen screen = start(FormScreen.class);
        screen.onBackPressed();
        assertEquals(MainScreen.class.getName(), nextScreen(screen));
    }
}
