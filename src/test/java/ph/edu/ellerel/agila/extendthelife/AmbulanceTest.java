/*
 * Robolectric tests of the ambulance side, built on ScreenTest helpers. A bystander's report to
 * first aider fa1 is prepared, and the first aider's two writes to Ambulance and Ambulance_Coming
 * are imitated. The tests check the notification that HomeScreenAmbulance shows, what its Accept
 * and Reject actions write, that a left home screen or an incomplete report stays quiet, and the
 * board's hospital search and back navigation.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.AccountScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance;

public class AmbulanceTest extends ScreenTest {

    private String ambulance;
    /**
     * The path prefix of the report under test ends in a slash, so field names can be appended.
     */
    private String report;

    /** A bystander has sent first aider fa1 a report, and the ambulance is signed in. */
    private void reportSent() {
        // The ambulance signs in first only to learn its uid, then again last so the screens run
        // as the ambulance.
        ambulance = signIn("ambulance@example.com");
        String bystander = signIn("bystander@example.com");
        sendReport("fa1");
        signIn("ambulance@example.com");
        report = "reportList/" + bystander + " + fa1/";
    }

    /** The first aider contacts the ambulance about the report. */
    private void contact() {
        // Makes the same two writes that GetHelpFirstAid makes, uid before status.
        db(report + "Ambulance").setValue(ambulance);
        db(report + "Ambulance_Coming").setValue("Contacted");
        idle();
    }

    /** The ambulance's home screen is open when a first aider contacts it about a report. */
    private Notification contacted() {
        reportSent();
        start(HomeScreenAmbulance.class);
        contact();
        Notification notification = notifications().get(0);
        // The tests below rely on this order: index 0 is Reject and index 1 is Accept.
        assertEquals("Reject", notification.actions[0].title.toString());
        assertEquals("Accept", notification.actions[1].title.toString());
        return notification;
    }

    @Test
    public void anAcceptedRequestIsMarkedComing() throws Exception {
        Activity board = follow(opens(contacted().actions[1].actionIntent));
        assertTrue(board instanceof MainScreenAmbulance);
        assertEquals("Coming", read(report + "Ambulance_Coming"));
        // The location comes from the report that sendReport wrote.
        assertEquals("Rizal Park", ((TextView) board.findViewById(R.id.reportLocation)).getText().toString());
    }

    @Test
    public void aRejectedRequestFreesTheReport() throws Exception {
        Activity home = follow(opens(contacted().actions[0].actionIntent));
        assertTrue(home instanceof HomeScreenAmbulance);
        assertEquals("rejected", read(report + "Ambulance_Coming"));
        // Reject resets the assignment as well as the status.
        assertEquals("none", read(report + "Ambulance"));
    }

    @Test
    public void aLeftHomeScreenStaysQuietAndAnOpenOneSkipsAnIncompleteReport() {
        reportSent();
        // A home screen that was left must not notify, even when the ambulance is contacted.
        leftHome(HomeScreenAmbulance.class);
        contact();
        assertTrue(notifications().isEmpty());

        // A Reject tapped after the report was deleted writes these two fields alone.
        start(HomeScreenAmbulance.class);
        db("reportList/gone + fa1/Ambulance_Coming").setValue("rejected");
        idle();
        db("reportList/gone + fa1/Ambulance").setValue("none");
        idle();
        // A report holding only these two fields gives no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void nearbyHospitalsSearchesTheMapsAtTheAmbulancesPlace() {
        String uid = signIn("ambulance@example.com");
        MainScreenAmbulance board = start(MainScreenAmbulance.class);
        click(board, "Nearby hospitals");
        // There is no GPS fix yet, so the board kept a null place.
        assertEquals("Your place is not known.", ShadowToast.getTextOfLatestToast());

        placeAt(14.5, 121.25);
        // A new board started after placeAt publishes and keeps the new place.
        board = start(MainScreenAmbulance.class);
        assertNotNull(read("Ambulance/" + uid));
        click(board, "Nearby hospitals");
        Intent maps = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:14.5,121.25?q=hospital", maps.getDataString());
        board.onBackPressed();
        assertEquals(HomeScreenAmbulance.class.getName(), nextScreen(board));
    }

    @Test
    public void homeScreenAmbulanceOpensAccountAboutAndLogsOut() throws Exception {
        homeButtons(HomeScreenAmbulance.class, AccountScreenAmbulance.class.getName(), "Ambulance");
    }
}
