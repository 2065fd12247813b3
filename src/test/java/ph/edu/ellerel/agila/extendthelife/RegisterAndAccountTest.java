package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;

import ph.edu.ellerel.agila.extendthelife.controller.normal.MainScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.RegisterScreen;

public class RegisterAndAccountTest extends ScreenTest {

    @Test
    public void registerScreenSavesABystanderAndRefusesAnEmptyField() {
        String uid = signIn("ana@example.com");
        RegisterScreen screen = start(RegisterScreen.class);
        int[] fields = {R.id.mobileNormalField, R.id.usernameNormalField, R.id.firstnameNormalField, R.id.lastnameNormalField,
                R.id.middlenameNormalField, R.id.bdayNormalField, R.id.streetNormalField, R.id.regionNormalField,
                R.id.provinceNormalField, R.id.cityNormalField, R.id.barangayNormalField};
        for (int field : fields) {
            type(screen, field, "x");
        }
        type(screen, R.id.cityNormalField, " ");
        screen.registerNormalClick(null);
        assertEquals("Register Failed. Incomplete info.", dialogMessage());
        assertNull(read("users"));
        assertNull(nextScreen(screen));

        type(screen, R.id.cityNormalField, "Manila");
        screen.registerNormalClick(null);
        assertEquals("1", read("users/" + uid + "/userlvlid"));
        assertEquals("Manila", read("users/" + uid + "/city"));
        assertEquals(MainScreen.class.getName().replace("MainScreen", "HomeScreen"), nextScreen(screen));
    }
}
