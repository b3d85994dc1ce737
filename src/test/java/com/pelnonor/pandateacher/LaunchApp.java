/*
 * main runs the nested Run class through JUnitCore so the walk-through gets BackendRunner's host
 * and native graphics, prints every failure trace and exits 0 on success or 1 otherwise. In
 * Run.launch each screen is built from the intent the previous screen started, via open, which
 * idles the main looper, optionally keeps idling for a settle time, then dumps the view tree and a
 * picture. Replies that arrive on background threads are awaited with waitFor, which polls a
 * condition while idling the looper and fails after 15 s. The order matters: the login code is
 * read only after the server has recorded issuing it, and the main screen is read only after login
 * finishes.
 */
package com.pelnonor.pandateacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the backend stand-in, then the app in the Robolectric host from its manifest
 * (PandaTeacherApplication, then the launcher), and walks a first launch: splash, guide, privacy consent, login with
 * the code the stand-in issues, main screen. Prints each screen (activity, dialogs, visible texts) and saves a
 * PNG of it in target/screens where native graphics load.
 */
public class LaunchApp {
    /**
     * Typed into the login form and also used as the key for looking up the code the server
     * issued.
     */
    static final String PHONE = "13800138000";

    public static void main(String[] args) {
        // Running through JUnitCore, not calling launch directly, lets the @RunWith runner set up
        // the Robolectric host before the test body runs.
        Result r = new JUnitCore().run(Run.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(BackendRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /**
         * Counter prefixed to each picture's file name, so the files sort in the order the screens
         * were shown.
         */
        private int shots;

        @Test
        public void launch() throws Exception {
            // Started before any activity so the app's first requests already find the server.
            BackendServer server = BackendServer.start();
            // The manifest's launcher intent decides the first screen, exactly as a device launch
            // would.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("[app] application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity splash = open(launch);
            // Advances the main looper's clock by 2 s so tasks the splash posted with a delay run;
            // the guide is then taken from what the splash started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity guide = open(shadowOf(splash).getNextStartedActivity(), Duration.ofSeconds(1)); // the page image loads in the background
            System.out.println("[app] skip the guide");
            guide.findViewById(R.id.tv_guide_skip).performClick();
            idle();
            Activity login = open(shadowOf(guide).getNextStartedActivity());

            // The consent dialog may not be showing, so the click is made only when its confirm
            // view is found.
            View agree = shownDialogView(R.id.tv_protocol_confirm);
            if (agree != null) {
                System.out.println("[app] accept the privacy consent");
                agree.performClick();
                idle();
            }
            System.out.println("[app] phone " + PHONE + ", ask for a code");
            ((EditText) login.findViewById(R.id.et_login_phone_number)).setText(PHONE);
            login.findViewById(R.id.iv_login_get_verification_code).performClick();
            // The code request completes on other threads, so polling the server's record avoids
            // reading a code that does not exist yet.
            waitFor(() -> server.issuedCode(PHONE) != null);
            String code = server.issuedCode(PHONE);
            System.out.println("[app] enter the code " + code + " and log in");
            ((EditText) login.findViewById(R.id.et_login_verification_code)).setText(code);
            ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
            login.findViewById(R.id.btn_login).performClick();
            // The login screen finishing marks a successful login; the activity it started next is
            // the main screen, given 3 s to settle.
            waitFor(login::isFinishing);
            open(shadowOf(login).getNextStartedActivity(), Duration.ofSeconds(3));
        }

        private Activity open(Intent intent) throws Exception {
            return open(intent, Duration.ZERO);
        }

        /** Starts the screen, lets its first replies arrive for the given time, and prints it. */
        private Activity open(Intent intent, Duration settle) throws Exception {
            // buildActivity needs a Class, so it is loaded by name from the intent's component;
            // the unchecked cast does not verify it is an Activity.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            // A wall-clock loop: each turn idles the looper for 50 ms of virtual time, then sleeps
            // 50 ms of real time so background threads can deliver replies. Duration.ZERO skips
            // the loop entirely.
            for (long end = System.currentTimeMillis() + settle.toMillis(); System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            dump(a);
            return a;
        }

        private void dump(Activity a) {
            System.out.println("[app] == " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
            walk(a.getWindow().getDecorView(), "  ");
            // Dialogs live in their own windows outside the activity's decor view, so each one
            // still showing with a window is walked separately.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null) {
                    System.out.println("[app]   dialog " + d.getClass().getSimpleName());
                    walk(d.getWindow().getDecorView(), "    ");
                }
            }
            // Only the activity's decor view is pictured; dialogs appear in the printed tree but
            // not in the PNG.
            png(a.getWindow().getDecorView(), a.getClass().getSimpleName());
        }

        private void png(View v, String name) {
            try {
                // A view that was never laid out has zero size, for which createBitmap cannot make
                // a bitmap, so no picture is taken.
                if (v.getWidth() == 0 || v.getHeight() == 0) return;
                Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
                // The path is relative to the working directory; e.g. the third picture of a
                // screen named X becomes target/screens/3-X.png.
                File file = new File("target/screens/" + (++shots) + "-" + name + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[app]   picture: " + file);
            } catch (Throwable e) {
                System.out.println("[app]   (no picture: " + e + ")");
            }
        }

        private static View shownDialogView(int id) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The first showing dialog containing the id wins; null is returned when none has
                // it.
                if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
            }
            return null;
        }

        static void walk(View v, String indent) {
            // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
            if (v.getVisibility() != View.VISIBLE) return;
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            // Because text gets quotes added, every visible TextView prints even with empty text;
            // other views print only when they have an id.
            if (v.getId() != View.NO_ID || !text.isEmpty())
                System.out.println("[app] " + indent + v.getClass().getSimpleName() + " " + name(v) + text);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), indent + "  ");
        }

        static String name(View v) {
            // Ids with no resource entry (e.g. generated ones) give an empty name instead of
            // throwing.
            if (v.getId() == View.NO_ID) return "";
            try {
                return "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                return "";
            }
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads, then are posted). */
        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            // Wall-clock deadline of 15 s; the condition is checked before each idle, so one
            // already true returns without idling.
            long end = System.currentTimeMillis() + 15_000;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                idle();
                Thread.sleep(20);
            }
        }
    }
}
