/*
 * A runner rather than a check: it asks the package manager for the app's launch intent, builds
 * the activity that intent names through a full setup, and prints its title, the number of grid
 * entries and the menu titles. It has no assertions, so it fails only if a step throws. Unlike the
 * HrnTestBase tests, it does not reset the singletons or bind the service.
 */
package com.ralmeno.hrn;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Starts the app in Robolectric, its host here: mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralmeno.hrn");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        // The cast assumes that the launch activity has R.id.gridview, as MainActivity does in
        // MainActivityTest.
        System.out.println("Show logos: " + ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        Menu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, the same way
        // MainActivityTest does.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
