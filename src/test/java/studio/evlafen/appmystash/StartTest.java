/*
 * Covers the first start: Host.startApp lands on the documentation screen holding a non-empty
 * EULA. Accepting it finishes that screen and starts the drawer dashboard with an empty stash
 * database. Rejecting it finishes the screen, starts nothing and stores true under
 * "cascaded_close".
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.evlafen.appmystash.util.StashDatabase;

/** The app's start: on a first run the splash leads to the EULA, which must be accepted. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingTheEulaOpensAnEmptyDashboard() {
        Activity eula = Host.startApp();
        assertEquals(ActivityDocumentation.class, eula.getClass());
        assertTrue(((TextView) eula.findViewById(R.id.document)).getText().length() > 0);

        eula.findViewById(R.id.document_positive).performClick();
        Activity dashboard = Host.next(eula);

        assertTrue(eula.isFinishing());
        assertEquals(ActivityDrawer.class, dashboard.getClass());
        StashDatabase stash = new StashDatabase();
        // The database is opened against the dashboard's context and closed again after the count,
        // so the test leaves no handle open.
        stash.stashDBopen(dashboard);
        // Passing null for all three filters counts every card; the cast unboxes the result so the
        // comparison is between numbers.
        assertEquals(0, (int) stash.getStashCount(null, null, null));
        stash.stashDBclose();
    }

    @Test
    public void rejectingTheEulaClosesTheApp() {
        Activity eula = Host.startApp();

        eula.findViewById(R.id.document_negative).performClick();

        assertTrue(eula.isFinishing());
        // Host.next returns null when the finishing screen started nothing.
        assertNull(Host.next(eula));
        // The default here is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("cascaded_close", false));
    }
}
