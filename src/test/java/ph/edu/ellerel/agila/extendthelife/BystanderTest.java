/*
 * Robolectric tests of the bystander flow. They cover finding the nearest first aider and
 * addressing the report form to them, the SMS the form sends and the pending report it stores, and
 * how HomeScreen reacts to the report's Done field: a notification for Coming or rejected,
 * deletion on rejection, and silence once the home screen is left.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import ph.edu.ellerel.agila.extendthelife.controller.normal.AccountScreenNormal;
import ph.edu.ellerel.agila.extendthelife.controller.normal.FormScreenNoGPS;
import ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.MainScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.Verify_done;

public class BystanderTest extends ScreenTest {

    @Test
    public void requestHelpAddressesTheReportToTheNearestFirstAider() throws Exception {
        // Two first aiders are published, about 0.1 km and 7.5 km from the bystander, both inside
        // the 10 km radius, so only distance decides.
        String near = signIn("near@example.com");
        profile(near, "2");
        publish("first-aider", near, 14.6000, 120.9850);
        String far = signIn("far@example.com");
        profile(far, "2");
        publish("first-aider", far, 14.6500, 121.0300);
        String uid = signIn("bystander@example.com");
        placeAt(14.5995, 120.9842);

        HomeScreen home = start(HomeScreen.class);
        click(home, "Request help");
        Activity main = follow(home);
        // GeoFire stores a geohash under g, so this shows the bystander's place was published.
        assertNotNull(read("bystander/" + uid + "/g"));
        // Only the nearer first aider's name may appear.
        assertEquals("fname of " + near + " lname of " + near,
                ((TextView) main.findViewById(R.id.firstAiderName)).getText().toString());
        click(main, "Report");
        // The form gets the four extras that MainScreen set from near's profile.
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FormScreenNoGPS.class.getName(), screenOf(form));
        assertEquals("09171234567", form.getStringExtra("mobile"));
        assertEquals("fname of " + near + " lname of " + near, form.getStringExtra("fullname"));
        assertEquals(uid, form.getStringExtra("ID"));
        assertEquals(near, form.getStringExtra("FA_ID"));
        main.onBackPressed();
        assertEquals(HomeScreen.class.getName(), nextScreen(main));
    }

    @Test
    public void withNoFirstAiderNearbyTheReportButtonStays() {
        signIn("bystander@example.com");
        // A place is known but nothing is published under first-aider, so the search ends with no
        // key and FA_id stays null.
        placeAt(14.5995, 120.9842);
        MainScreen main = start(MainScreen.class);
        click(main, "Report");
        assertEquals("No first aider found yet.", ShadowToast.getTextOfLatestToast());
        // The toast is the only effect; no screen opens.
        assertNull(nextScreen(main));
    }

    @Test
    public void theReportFormTextsTheFirstAiderAndStoresAPendingReport() {
        String uid = signIn("bystander@example.com");
        Intent intent = new Intent().putExtra("mobile", "09171234567").putExtra("fullname", "Ben Cruz")
                .putExtra("ID", uid).putExtra("FA_ID", "fa1");
        // The extras match what MainScreen passes, and spinner index 1, chosen next, is stored as
        // the Type "Trauma" below.
        FormScreenNoGPS form = start(FormScreenNoGPS.class, intent);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        type(form, R.id.locationField, "Rizal Park");
        type(form, R.id.situationField, "Fainted");
        type(form, R.id.numberField, "2");
        click(form, "Send report");

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The mobile's leading 0 comes out as +63, so 09171234567 becomes +639171234567.
        assertEquals("+639171234567", sms.getDestinationAddress());
        assertEquals("This message was sent by \n userID:" + uid, sms.getText());
        String report = "reportList/" + uid + " + fa1/";
        // A new report starts with both status fields Pending and Ambulance None, under the key
        // <bystander uid> + <FA_ID>.
        assertEquals("Pending", read(report + "Done"));
        assertEquals("None", read(report + "Ambulance"));
        assertEquals("Pending", read(report + "Ambulance_Coming"));
        assertEquals("Trauma", read(report + "Type"));
        assertEquals("Rizal Park", read(report + "Location"));
        assertEquals("Fainted", read(report + "Situation"));
        assertEquals(uid, read(report + "Bystander_ID"));
        assertEquals(HomeScreen.class.getName(), nextScreen(form));
    }

    @Test
    public void anAcceptedReportIsConfirmedDoneThroughItsNotification() throws Exception {
        String uid = signIn("bystander@example.com");
        sendReport("fa1");
        start(HomeScreen.class);
        assertTrue(notifications().isEmpty());
        // Writing Coming to Done, as the first aider's accept does, raises the notification.
        db("reportList/" + uid + " + fa1/Done").setValue("Coming");
        idle();

        Notification notification = notifications().get(0);
        // Tapping the notification opens Verify_done with the report's details.
        Activity verify = follow(opens(notification.contentIntent));
        assertTrue(verify instanceof Verify_done);
        assertEquals("Rizal Park", ((TextView) verify.findViewById(R.id.Location)).getText().toString());
        click(verify, "Done");
        assertEquals("Done", read("reportList/" + uid + " + fa1/Done"));
        // Done is written to both status fields.
        assertEquals("Done", read("reportList/" + uid + " + fa1/Ambulance_Coming"));
        assertEquals(HomeScreen.class.getName(), nextScreen(verify));
    }

    @Test
    public void aRejectedReportIsNotifiedAndDeleted() {
        String uid = signIn("bystander@example.com");
        sendReport("fa1");
        start(HomeScreen.class);
        db("reportList/" + uid + " + fa1/Done").setValue("rejected");
        idle();
        assertEquals(1, notifications().size());
        // The whole reportList is gone because this was its only report.
        assertNull(read("reportList"));
    }

    @Test
    public void aLeftHomeScreenNoLongerNotifies() {
        String uid = signIn("bystander@example.com");
        sendReport("fa1");
        // This is the same rejection as above, but the home screen was left first, so no
        // notification appears.
        leftHome(HomeScreen.class);
        db("reportList/" + uid + " + fa1/Done").setValue("rejected");
        idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void homeScreenOpensAccountAboutAndLogsOut() throws Exception {
        // A shared check of the home screen's account, about and logout buttons for the bystander
        // folder.
        homeButtons(HomeScreen.class, AccountScreenNormal.class.getName(), "bystander");
    }
}
