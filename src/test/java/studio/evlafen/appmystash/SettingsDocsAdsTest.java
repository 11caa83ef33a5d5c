package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsDocsAdsTest {

    @Test
    public void exploreNav() {
        Activity eula = Host.startApp();
        eula.findViewById(R.id.document_positive).performClick();
        ActivityController<ActivityDrawer> dash = Robolectric.buildActivity(ActivityDrawer.class, shadowOf(eula).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity d = dash.get();
        Menu menu = ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.nav_exit) continue;
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Intent in = shadowOf(d).getNextStartedActivity();
            System.out.println("NAV " + menu.getItem(i).getTitle() + " -> " + (in == null ? null : in.getComponent() + " " + in.getAction() + " " + in.getData() + " " + in.getExtras()));
        }
        for (int id : new int[]{R.id.action_settings, R.id.action_records_management, R.id.action_backup_management}) {
            System.out.println("OPT " + shadowOf(d).clickMenuItem(id) + " " + shadowOf(d).getNextStartedActivity());
        }
        menu.performIdentifierAction(R.id.nav_about, 0);
        Intent about = shadowOf(d).getNextStartedActivity();
        menu.performIdentifierAction(R.id.nav_browse, 0);
        Intent browseIntent = shadowOf(d).getNextStartedActivity();
        dash.pause().stop();
        ActivityController<ActivityBrowseNav> browse = Robolectric.buildActivity(ActivityBrowseNav.class, browseIntent).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((NavigationView) browse.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        System.out.println("BROWSE finishing " + browse.get().isFinishing());
        browse.pause();
        dash.restart().start();
        System.out.println("DASH finishing " + d.isFinishing());
        ActivityController<ActivityDocumentation> doc = Robolectric.buildActivity(ActivityDocumentation.class, about).setup();
        System.out.println("DOC finishing " + doc.get().isFinishing());
        doc.destroy();
    }
}
