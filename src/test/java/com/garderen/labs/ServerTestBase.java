/*
 * Shared setup for Robolectric tests that talk to the local servers. The servers start once per
 * class; before each test the data tree is copied into a JUnit temporary folder, the servers are
 * pointed at that copy and the VPN check is switched off; after each test the servers are reset.
 * Subclasses change the copy through write and delete, pump the main looper with waitFor, and
 * inspect started intents and view trees.
 */
package com.garderen.labs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the local servers and serves each test its own copy of stubs/data, which the test may
 * edit. The VPN block is switched off so a test reaches the step it is about.
 */
public abstract class ServerTestBase {

    /**
     * The folder is new for each test and removed after it, so one test's edits never reach
     * another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Path data;

    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    @Before
    public void copyData() throws IOException {
        data = temp.getRoot().toPath();
        // The source tree can be chosen with the localserver.data system property and otherwise is
        // stubs/data relative to the working directory.
        Path source = Paths.get(System.getProperty("localserver.data", "stubs/data"));
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields each directory before its entries, so every target folder exists
            // before files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target);
            }
        }
        LocalServers.useData(data);
        // commit() writes synchronously, so the flag is settled before the test body launches any
        // activity.
        context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE).edit().putBoolean("verification_vpn", false).commit();
    }

    @After
    public void resetData() {
        LocalServers.reset();
    }

    /** Writes a file of the served copy, e.g. write("mirror-two.example/update.json.status", "418"). */
    protected void write(String file, String content) throws IOException {
        // Parent folders are made first so a test can add a file in a folder that the copy lacks.
        Files.createDirectories(data.resolve(file).getParent());
        Files.writeString(data.resolve(file), content);
    }

    protected void delete(String file) throws IOException {
        Files.deleteIfExists(data.resolve(file));
    }

    /** Runs the main looper, with time going on, until the condition holds (10 s at most). */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s ceiling; each round moves the looper clock and also
        // sleeps in real time so background threads can post their results back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so the result is the final state whether the loop
        // ended by success or by running out.
        return condition.getAsBoolean();
    }

    protected Intent nextStartedActivity() {
        // peek leaves the intent queued, so repeated calls in a wait loop see the same intent and
        // a later removing read still gets it.
        return shadowOf((android.app.Application) context).peekNextStartedActivity();
    }

    protected static boolean hasText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well as plain strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Searches depth first through children and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
