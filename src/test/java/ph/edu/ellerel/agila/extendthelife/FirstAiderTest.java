/*
 * Drives the first-aider screens on Robolectric. It covers a bystander's report reaching the first
 * aider as a notification, the board accepting or rejecting it, and the home screen calling the
 * nearest ambulance. State is built with the ScreenTest helpers and checked in the database under
 * reportList/"<bystander> + <fa>", a key with spaces around the plus. Only one user is signed in
 * at a time, so the order of signIn calls decides whose uid the screens and sendReport see.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ph.edu.ellerel.agila.extendthelife.controller.rescuer.AccountScreenRescuer;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.GetHelpFirstAid;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.HomeScreenFirstAid;

public class FirstAiderTest extends ScreenTest {

    /**
     * Uids of the first aider and the bystander, set by reportSent or by the test itself.
     */
    private String fa;
    private String bystander;

    /** A bystander has sent this first aider a report, and the first aider is signed in. */
    private void reportSent() {
        fa = signIn("fa@example.com");
        bystander = signIn("bystander@example.com");
        // Runs while the bystander is signed in, since sendReport takes the sender's uid from the
        // current user.
        sendReport(fa);
        // Same email and password, so the auth stub accepts it and gives back the same uid as
        // before.
        signIn("fa@example.com");
    }

    @Test
    public void aPendingReportIsNotifiedAndAccepted() throws Exception {
        reportSent();
        placeAt(14.6000, 120.9850);
        start(HomeScreenFirstAid.class);
        assertEquals(1, notifications().size());
        // The notification's last intent names the screen it opens; follow starts that screen with
        // that very intent, extras included.
        Activity board = follow(opens(notifications().get(0).contentIntent));
        assertTrue(board instanceof MainScreenRescuer);
        assertTrue(read("first-aider/" + fa) != null);
        // Rizal Park is what sendReport typed into the report form, so the typed place travels
        // through the database to the board.
        assertEquals("Rizal Park", ((TextView) board.findViewById(R.id.Location)).getText().toString());

        click(board, "Accept");
        assertEquals("Coming", read("reportList/" + bystander + " + " + fa + "/Done"));
        // Accept returns home carrying the bystander's uid, which marks the case this first aider
        // now attends.
        Intent home = shadowOf(board).getNextStartedActivity();
        assertEquals(HomeScreenFirstAid.class.getName(), screenOf(home));
        assertEquals(bystander, home.getStringExtra("Bystander_id"));
    }

    @Test
    public void onlyAnOpenHomeScreenNotifiesAndEachReportOpensItsOwnCase() throws Exception {
        fa = signIn("fa@example.com");
        // This home screen is gone before the first report, so that report must raise no
        // notification while it is absent.
        leftHome(HomeScreenFirstAid.class);
        String first = signIn("first@example.com");
        sendReport(fa);
        assertTrue(notifications().isEmpty());

        signIn("fa@example.com");
        start(HomeScreenFirstAid.class);
        // Runs main-looper tasks due within the next second, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String second = signIn("second@example.com");
        sendReport(fa);
        idle();
        Set<String> opened = new HashSet<>();
        for (Notification notification : notifications()) {
            opened.add(opens(notification.contentIntent).getStringExtra("Bystander_id"));
        }
        // Compared as sets, so order does not matter, but two notifications for one bystander
        // would collapse and fail. The first report, sent while no home screen was open, is
        // notified once the screen opens.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), opened);
    }

    @Test
    public void aReportIsRejected() {
        reportSent();
        // Started with the bystander's uid directly, as a notification would open it.
        MainScreenRescuer board = start(MainScreenRescuer.class, new Intent().putExtra("Bystander_id", bystander));
        click(board, "Reject");
        assertEquals("rejected", read("reportList/" + bystander + " + " + fa + "/Done"));
        Intent home = shadowOf(board).getNextStartedActivity();
        assertEquals(HomeScreenFirstAid.class.getName(), screenOf(home));
        assertNull(home.getStringExtra("Bystander_id"));
    }

    @Test
    public void withoutAReportTheBoardAnswersNothing() {
        signIn("fa@example.com");
        // No Bystander_id extra, so the board has no report to answer.
        MainScreenRescuer board = start(MainScreenRescuer.class);
        click(board, "Accept");
        assertEquals("No report to answer.", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(board));
    }

    @Test
    public void requestHelpCallsTheNearestAmbulance() throws Exception {
        reportSent();
        // The far ambulance is about 0.05 degrees off in each direction from the first aider's
        // place, and the near one about 0.001, so distance alone picks the near one.
        publish("Ambulance", "far-ambulance", 14.6500, 121.0300);
        publish("Ambulance", "near-ambulance", 14.6010, 120.9860);
        placeAt(14.6000, 120.9850);

        // The Bystander_id extra means the first aider is attending that case, which Request help
        // needs.
        Activity home = start(HomeScreenFirstAid.class, new Intent().putExtra("Bystander_id", bystander));
        click(home, "Request help");
        Activity help = follow(home);
        assertTrue(help instanceof GetHelpFirstAid);
        String report = "reportList/" + bystander + " + " + fa + "/";
        assertEquals("near-ambulance", read(report + "Ambulance"));
        assertEquals("Contacted", read(report + "Ambulance_Coming"));
        // Written as the ambulance side would write it; after idling, the help screen shows it, so
        // it listens to that node.
        db(report + "Ambulance_Coming").setValue("Coming");
        idle();
        assertEquals("Coming", ((TextView) help.findViewById(R.id.ambulanceStatus)).getText().toString());

        help.onBackPressed();
        // Back keeps the case: the next screen gets the same Bystander_id.
        assertEquals(bystander, shadowOf(help).getNextStartedActivity().getStringExtra("Bystander_id"));
    }

    @Test
    public void requestHelpNeedsACaseAndAnAmbulance() {
        reportSent();
        HomeScreenFirstAid home = start(HomeScreenFirstAid.class);
        click(home, "Request help");
        assertEquals("You are not attending any case.", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(home));

        // Now there is a case and a place but no published ambulance, so the help screen records
        // None.
        placeAt(14.6000, 120.9850);
        start(GetHelpFirstAid.class, new Intent().putExtra("Bystander_id", bystander));
        assertEquals("No ambulance nearby.", ShadowToast.getTextOfLatestToast());
        assertEquals("None", read("reportList/" + bystander + " + " + fa + "/Ambulance"));
    }

    @Test
    public void homeScreenFirstAidOpensTheBoardAccountAboutAndLogsOut() throws Exception {
        homeButtons(HomeScreenFirstAid.class, AccountScreenRescuer.class.getName(), "first-aider");
        HomeScreenFirstAid home = start(HomeScreenFirstAid.class);
        click(home, "Board");
        assertEquals(MainScreenRescuer.class.getName(), nextScreen(home));
    }
}
