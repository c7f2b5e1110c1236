/*
 * Resolves the launcher activity from the manifest and creates it through Robolectric. The main
 * looper is then drained so that posted work has finished before anything is read. Next it prints
 * the title, the list rows, the info text, the options menu and any activity started on top. Last,
 * it draws the decor view into a bitmap and saves it as a PNG.
 */
package com.calvoria.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host: the real application from the manifest, the launcher
 * intent resolved by the package manager, the activity created through the app's Hilt component.
 * Prints what the screen shows and writes a screenshot to target/. Run by `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCalvoria
{
    @Test
    public void start() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());

        // Asks the package manager for the activity that answers MAIN/LAUNCHER in this package. If
        // the manifest declares none, main is null and the next line throws.
        ResolveInfo main = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);

        // Sets an explicit component so the intent handed to the activity names the resolved
        // class, as a real launch would.
        launcher.setClassName(main.activityInfo.packageName, main.activityInfo.name);

        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher activity: " + main.activityInfo.name);

        // The class is loaded by the name the manifest gives. setup() takes the activity through
        // create, start, resume and visible, so its views exist and have been laid out.
        Activity activity = Robolectric.buildActivity(Class.forName(main.activityInfo.name)
                .asSubclass(Activity.class), launcher).setup().get();

        // Runs everything already posted to the main thread, such as results of background work,
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());

        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, list);
            System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.menu_menu_item_text)).getText());
        }

        System.out.println(((TextView) activity.findViewById(R.id.info)).getText());

        // A MenuBuilder stands in for the action bar's menu, so the activity's onCreateOptionsMenu
        // can fill a menu whose items can be listed.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);

        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Options menu: " + menu.getItem(i).getTitle());
        }

        // Shows only an intent this activity itself started. Activities started through the
        // application are not seen here.
        Intent next = shadowOf(activity).getNextStartedActivity();

        System.out.println("Started on top: " + (next != null ? next.getComponent().getClassName() : "nothing"));

        View root = activity.getWindow().getDecorView().getRootView();
        // The size comes from the layout that setup() performed. A width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        // The path is relative to the working directory, which is the project directory when the
        // test is run by Maven.
        File screenshot = new File("target", "calvoria.png");

        try (OutputStream output = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }

        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
