/*
 * The start command (see README): runs the app in Robolectric from the launcher activity of the manifest, with the
 * stand-in server up, follows the screens it opens until it settles, and prints the screen it has reached.
 * Not one of the tests: surefire leaves it out unless asked for by name (-Dtest=StartApp).
 */
package apphost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = AppHost.start(launch);
        for (Activity next = screen; next != null; next = AppHost.next(screen)) {
            screen = next;
            AppHost.advance(2500);
        }
        System.out.println("==== screen reached ====");
        System.out.print(AppHost.screen(screen));
        String toast = AppHost.toast();
        if (toast != null) {
            System.out.println("  [toast] " + toast);
        }
    }
}
