/*
 * Checks that the favorites and history screens list only the entries of the selected server, open
 * an entry in the web view screen, delete checked entries or all of them, and that favorites
 * survive an export to Downloads followed by an import. Each entry is stored as two keys in a
 * named preferences file: the title maps to the link, and the title plus "_server" maps to the
 * server number as a string. The setup selects server index 1, and the assertions expect the
 * entries marked "2" to be the listed ones. Every helper that clicks runs the main looper
 * afterwards, so posted work and dialogs exist before the asserts read them.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garderen.labs.activities.ActivityFavorites;
import com.garderen.labs.activities.ActivityHistory;
import com.garderen.labs.activities.ActivityWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Favorites and history of the current server; export and import of favorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest extends ServerTestBase {

    /**
     * The query string and the non-ASCII character make the later equality checks fail if a store,
     * an intent extra or an export file alters the link.
     */
    private static final String HOME = "https://mirror-two.example/pages/home.html?a=1&b=ñ";
    /**
     * An asset link with a non-https scheme is seeded next to HOME, so listing and export must not
     * depend on the scheme.
     */
    private static final String HELP = "file:///android_asset/help.html";

    /**
     * The activity last built by open; click, confirm, sheet and importFile all act on it, so open
     * must run first.
     */
    private Activity screen;

    @Before
    public void secondServer() {
        // commit writes synchronously, so the selection is in place before any activity reads it;
        // with index 1 the assertions expect the entries tagged "2".
        context.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE).edit().putInt("SELECTED_SERVER_INDEX", 1).commit();
    }

    private SharedPreferences store(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private void put(String file, String title, String link, int server) {
        // For example, "Help" gives the keys "Help" mapping to the link and "Help_server" mapping
        // to "2"; the number is stored as text, which is why a later check compares against "1".
        store(file).edit().putString(title, link).putString(title + "_server", String.valueOf(server)).commit();
    }

    /**
     * Two entries belong to the current server and "Elsewhere" to server 1, which must never be
     * listed or deleted.
     */
    private void seed(String file) {
        put(file, "Home", HOME, 2);
        put(file, "Help", HELP, 2);
        put(file, "Elsewhere", "https://mirror-two.example/x.html", 1);
    }

    private ListView open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup().get();
        // Favorites and history use different list ids; any other activity type gets the history
        // id.
        return screen.findViewById(type == ActivityFavorites.class ? R.id.listViewFavorites : R.id.listViewHistory);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails if the latest dialog lacks the given string resource; pressing the positive button and
     * idling lets the deletion run before the caller checks the store.
     */
    private void confirm(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), screen.getString(message)));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> rows(ListView list) {
        Set<String> rows = new HashSet<>();
        // A missing adapter, as on an empty screen, yields an empty set instead of failing; the
        // cast expects each item to be a title string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    private static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose item equals the title is clicked, so a duplicated title would be
            // clicked twice; position and id are both passed as i.
            if (title.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getChildAt(i), i, i);
        }
    }

    private void listsCurrentServerAndOpens(Class<? extends Activity> type, String file) {
        seed(file);
        ListView list = open(type);
        // "Elsewhere" is tagged with server 1, so only the two current-server titles appear.
        assertEquals(Set.of("Home", "Help"), rows(list));
        tap(list, "Home");
        Intent page = nextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("Home", page.getStringExtra("title"));
        assertEquals(HOME, page.getStringExtra("link"));
    }

    private void selectDeletesCheckedThenAll(Class<? extends Activity> type, String file, int selectedMessage, int allMessage) {
        seed(file);
        ListView list = open(type);
        click(R.id.btn_select);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        tap(list, "Help");
        // In select mode a tap checks the row instead of opening it, so no activity is started.
        assertNull(nextStartedActivity());
        click(R.id.btn_delete);
        confirm(selectedMessage);
        assertEquals(Set.of("Home"), rows(list));
        assertFalse(store(file).contains("Help"));
        // Only the checked key is removed; the unchecked entry and the other server's entry stay
        // stored.
        assertTrue(store(file).contains("Home") && store(file).contains("Elsewhere"));
        // Advancing the looper clock by one second lets the delayed restart run; the next started
        // intent must target the same screen type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(type.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(Set.of("Home"), rows(open(type)));
        // With nothing checked, delete asks about all entries and removes both keys of each
        // current-server entry, while "Elsewhere" keeps its server value "1".
        click(R.id.btn_delete);
        confirm(allMessage);
        assertFalse(store(file).contains("Home") || store(file).contains("Home_server"));
        assertEquals("1", store(file).getString("Elsewhere_server", ""));
        assertTrue(rows(open(type)).isEmpty());
        assertTrue(screen.findViewById(R.id.lyt_no_page).isShown());
    }

    @Test
    public void favoritesOfCurrentServerListedAndOpened() {
        listsCurrentServerAndOpens(ActivityFavorites.class, "my_favorites");
    }

    @Test
    public void favoritesSelectModeDeletesCheckedThenAll() {
        selectDeletesCheckedThenAll(ActivityFavorites.class, "my_favorites", R.string.dialog_title_selected_favorites, R.string.dialog_title_all_favorites);
    }

    @Test
    public void historyOfCurrentServerListedAndOpened() {
        listsCurrentServerAndOpens(ActivityHistory.class, "my_history");
    }

    @Test
    public void historySelectModeDeletesCheckedThenAll() {
        selectDeletesCheckedThenAll(ActivityHistory.class, "my_history", R.string.dialog_title_clear_selected_items, R.string.dialog_title_clear_history);
    }

    private void sheet(int row) {
        click(R.id.btn_export);
        // The export button shows a sheet dialog; the chosen row inside it is clicked and the
        // looper idled so its action finishes.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void importFile(File file) {
        sheet(R.id.import_favorites);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the picker request as if the user picked the file, passing its file Uri back to
        // the screen.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric gives each test its own Downloads folder. */
    private static File[] exports() {
        // listFiles returns null when the folder does not exist, so a caller indexing the result
        // would fail there rather than see an empty array.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
    }

    @Test
    public void exportDeleteAllImportRoundTripsAndStaysListed() throws Exception {
        seed("my_favorites");
        open(ActivityFavorites.class);
        sheet(R.id.export_favorites);
        assertTrue(hasText(screen.getWindow().getDecorView(), screen.getString(R.string.favorites_exported_successfully)));
        File[] exported = exports();
        // Exactly one file is written for one export.
        assertEquals(1, exported.length);
        click(R.id.btn_delete);
        confirm(R.string.dialog_title_all_favorites);
        put("my_favorites", "New", "https://mirror-two.example/new.html", 2);
        ListView list = open(ActivityFavorites.class);
        File plainJson = new File(context.getCacheDir(), "plain.json");
        // A plain array of title and url objects is not accepted as an import, so an error message
        // is shown and the list keeps only "New".
        Files.writeString(plainJson.toPath(), "[{\"title\":\"Bad\",\"url\":\"https://mirror-two.example/page.html?id=7\"}]");
        importFile(plainJson);
        assertTrue(hasText(screen.getWindow().getDecorView(), screen.getString(R.string.error_importing_favorites)));
        assertEquals(Set.of("New"), rows(list));
        importFile(exported[0]);
        // Importing the exported file adds "Home" and "Help" next to "New", so import merges with
        // the current entries instead of replacing them.
        assertEquals(Set.of("Home", "Help", "New"), rows(list));
        assertEquals(HOME, store("my_favorites").getString("Home", ""));
        assertEquals(HELP, store("my_favorites").getString("Help", ""));
        // Rebuilding the screen rereads the store, showing that the imported entries were saved
        // and not only added to the adapter.
        assertEquals(Set.of("Home", "Help", "New"), rows(open(ActivityFavorites.class)));
    }

    @Test
    public void exportsASecondApartWriteDifferentFiles() throws Exception {
        put("my_favorites", "Home", HOME, 2);
        open(ActivityFavorites.class);
        sheet(R.id.export_favorites);
        // Two exports more than a second apart must not overwrite each other, so the folder ends
        // with two files.
        Thread.sleep(1100);
        sheet(R.id.export_favorites);
        File[] exported = exports();
        assertEquals(2, exported.length);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(exported[0].getName().contains(today) && exported[1].getName().contains(today));
        assertTrue(exported[0].length() > 0 && exported[1].length() > 0);
    }
}
