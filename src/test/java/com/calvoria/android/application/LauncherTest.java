/*
 * Starts the app through its launcher intent in Robolectric. The test reads the text of every row
 * in the main list and checks the titles and their order. Finally it waits until the intro screen
 * has been started on top of the list.
 */
package com.calvoria.android.application;

import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.launcher;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.IntroActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    /**
     * Releases the database helper and the static message cache, so the next test in the same JVM
     * starts from a fresh state.
     */
    @After
    public void closeDatabase()
    {
        TestSupport.closeDatabase();
    }

    @Test
    public void launcherOpensTheMainListWithTheIntroOnTop()
    {
        Calvoria calvoria = launcher();

        ListView list = calvoria.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();

        // Builds each row's view from the adapter to read the label the user sees, rather than the
        // adapter's item objects.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.menu_menu_item_text)).getText().toString());
        }

        assertEquals(Arrays.asList("Compose message", "Certificates & Keys", "Root certificates",
                "Certificate Revocation Lists", "Certificate Trust List", "Search certificates", "Settings",
                "Send My Certificate", "Open message"), rows);

        // Fails the test if the intro activity is not started within the wait that
        // TestSupport.await allows.
        awaitStartedActivity(IntroActivity.class);
    }
}
