/*
 * Shows the favorites saved for the currently selected server, opens one in ActivityWebView when
 * tapped, and lets the user delete favorites or move them to and from a file. Favorites live in
 * the "my_favorites" preferences, where each title key holds a link and a matching title +
 * "_server" key holds the 1-based server number. onCreate filters those entries into
 * favoritesList, which backs the list adapter; delete, import and export all read or change both
 * favoritesList and the preferences. Export writes a doubly Base64-encoded JSON array into
 * Downloads, and import reverses those steps on a file the user picks, tagging each entry with the
 * current server.
 */
package com.garderen.labs.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFavorites extends AppCompatActivity {

    private ListView listViewFavorites;
    private ImageButton btnDelete;
    private ImageButton btnExport;
    private ImageButton btnSelect;
    private RelativeLayout lytNoPage;
    private ArrayAdapter<String> adapter;
    /**
     * Titles of the current server's favorites, in whatever order prefs.getAll iterated them. It
     * backs the adapter, so edits appear only after notifyDataSetChanged or after a new adapter is
     * set.
     */
    private List<String> favoritesList;
    private SharedPreferences prefs;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Positions toggled through toggleSelectedItem. Both row click listeners open a link only
     * while this is empty, and toggleSelection clears it when leaving selection mode.
     */
    private SparseBooleanArray selectedItems;
    SharedPref sharedPref;

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. Results are routed to handleImportResult.
     */
    private final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleImportResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        sharedPref = new SharedPref(this);
        Tools.applySelectedLanguage(this);

        setContentView(R.layout.activity_favorites);

        lytNoPage = findViewById(R.id.lyt_no_page);
        btnDelete = findViewById(R.id.btn_delete);
        btnExport = findViewById(R.id.btn_export);
        btnSelect = findViewById(R.id.btn_select);
        listViewFavorites = findViewById(R.id.listViewFavorites);
        selectedItems = new SparseBooleanArray();

        btnSelect.setOnClickListener(view -> toggleSelection());

        btnDelete.setOnClickListener(view -> showDeleteFavoritesDialog());

        btnExport.setOnClickListener(view -> permissionExportImport());

        prefs = getSharedPreferences("my_favorites", MODE_PRIVATE);

        // The stored index is 0-based while favorites store the server number 1-based, so the
        // filter below compares against index + 1.
        SharedPreferences serverPrefs = getSharedPreferences("SERVER_PREFS", MODE_PRIVATE);
        int selectedServerIndex = serverPrefs.getInt("SELECTED_SERVER_INDEX", 0);

        favoritesList = new ArrayList<>();

        Map<String, ?> allFavorites = prefs.getAll();
        // Keys ending in "_server" are the server tags, not favorites, so only the other keys are
        // treated as titles.
        for (String key : allFavorites.keySet()) {
            if (!key.endsWith("_server")) {
                String url = prefs.getString(key, "");
                String serverNumber = prefs.getString(key + "_server", "");
                // Example: SELECTED_SERVER_INDEX 0 keeps only keys whose "_server" value is "1". A
                // key with an empty link or no server tag is dropped.
                if (!url.isEmpty() && serverNumber.equals(String.valueOf(selectedServerIndex + 1))) {
                    favoritesList.add(key);
                }
            }
        }


        // An empty list shows the placeholder and never builds an adapter.
        if (favoritesList.isEmpty()) {
            toggleViewsVisibility(true);
        } else {
            toggleViewsVisibility(false);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, favoritesList);
            listViewFavorites.setAdapter(adapter);
        }

        // The row's title is read back from the adapter and then used as the preferences key to
        // look up the link passed to the web view.
        listViewFavorites.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedItems.size() == 0) {
                String title = adapter.getItem(position);
                String link = prefs.getString(title, "");

                if (!link.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                    intent.putExtra("title", title);
                    intent.putExtra("link", link);
                    startActivity(intent);
                }
            } else {
                toggleSelectedItem(position);
            }
        });

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        // The toolbar's up arrow closes this screen rather than navigating elsewhere.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void setupToolbar() {
        Tools.setNavigation(this);

        Toolbar toolbar = findViewById(R.id.toolbarfavorites);
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title_favorite);
        String pageTitle = getString(R.string.title_favorites);
        tvTitle.setText(pageTitle);

        Tools.setupToolbar(this, toolbar, pageTitle, true);
    }

    /**
     * Button visibility follows favoritesList, not the argument. Example: with one favorite,
     * delete and export are shown and select is hidden, because selecting needs at least two rows.
     */
    private void toggleViewsVisibility(boolean showNoPage) {
        lytNoPage.setVisibility(showNoPage ? View.VISIBLE : View.GONE);
        listViewFavorites.setVisibility(showNoPage ? View.GONE : View.VISIBLE);
        btnDelete.setVisibility(favoritesList.isEmpty() ? View.GONE : View.VISIBLE);
        btnSelect.setVisibility(favoritesList.size() >= 2 ? View.VISIBLE : View.GONE);
        btnExport.setVisibility(favoritesList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The choice mode serves as the toggle state. NONE enters multi-select, but only when more
     * than one favorite exists; any other mode returns to plain mode.
     */
    private void toggleSelection() {
        int choiceMode = listViewFavorites.getChoiceMode();

        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            if (favoritesList.size() > 1) {
                listViewFavorites.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                btnSelect.setImageResource(R.drawable.ic_unselect);
                btnDelete.setEnabled(true);
                btnExport.setEnabled(false);
                btnExport.setVisibility(View.GONE);
                // With no click listener, taps only toggle the ListView's own checked state, which
                // showDeleteFavoritesDialog and deleteSelectedFavorites read.
                listViewFavorites.setOnItemClickListener(null);

                // A new adapter with the checkbox row layout is required for the check marks to be
                // drawn.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, favoritesList);
                listViewFavorites.setAdapter(adapter);
            }
        } else {
            listViewFavorites.setChoiceMode(ListView.CHOICE_MODE_NONE);
            btnSelect.setImageResource(R.drawable.ic_select);
            btnDelete.setEnabled(true);
            btnExport.setEnabled(true);
            btnExport.setVisibility(View.VISIBLE);
            // Restores the same open-or-toggle behavior that onCreate installs.
            listViewFavorites.setOnItemClickListener((parent, view, position, id) -> {
                if (selectedItems.size() == 0) {
                    String title = adapter.getItem(position);
                    String link = prefs.getString(title, "");

                    if (!link.isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                        intent.putExtra("title", title);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }
                } else {
                    toggleSelectedItem(position);
                }
            });

            selectedItems.clear();
            listViewFavorites.clearChoices();

            // Swapping back to the plain row layout drops the checkboxes.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, favoritesList);
            listViewFavorites.setAdapter(adapter);
        }
    }

    private void toggleSelectedItem(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Forces the rows to redraw after the selection changes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Zero checked rows means every listed favorite is offered for deletion. Otherwise only the
     * checked rows are.
     */
    private void showDeleteFavoritesDialog() {
        if (listViewFavorites.getCheckedItemCount() == 0) {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.dialog_title_all_favorites))
                    .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> deleteAllFavorites())
                    .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.dialog_title_selected_favorites))
                    .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> deleteSelectedFavorites())
                    .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Removes the rows shown, the current server's favorites, with their "_server" entries.
     * Favorites of other servers stay.
     */
    private void deleteAllFavorites() {
        SharedPreferences favoritesPrefs = getSharedPreferences("my_favorites", MODE_PRIVATE);
        SharedPreferences.Editor editor = favoritesPrefs.edit();
        for (String title : favoritesList) {
            editor.remove(title).remove(title + "_server");
        }
        editor.apply();
        favoritesList.clear();
        toggleViewsVisibility(true);

        Snackbar.make(findViewById(android.R.id.content), getString(R.string.delete_favorites), Snackbar.LENGTH_SHORT).show();
    }

    private void deleteSelectedFavorites() {
        SharedPreferences favoritesPrefs = getSharedPreferences("my_favorites", MODE_PRIVATE);

        List<String> favoritesToRemove = new ArrayList<>();

        // The checked positions may also hold unchecked (false) entries
        SparseBooleanArray checkedPositions = listViewFavorites.getCheckedItemPositions();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                int selectedItemPosition = checkedPositions.keyAt(i);
                String title = adapter.getItem(selectedItemPosition);
                favoritesToRemove.add(title);
            }
        }

        // Titles are gathered first and removed afterwards, because removing from favoritesList
        // while reading positions would shift the positions that are still unread.
        for (String title : favoritesToRemove) {
            favoritesPrefs.edit().remove(title).apply();
            favoritesList.remove(title);
        }

        // Each remaining button is disabled until the delayed restart below rebuilds the screen.
        toggleViewsVisibility(favoritesList.isEmpty());
        adapter.notifyDataSetChanged();
        listViewFavorites.clearChoices();
        btnDelete.setEnabled(false);
        btnExport.setEnabled(false);

        Snackbar.make(findViewById(android.R.id.content), getString(R.string.delete_favorites), Snackbar.LENGTH_SHORT).show();

        // DELAY POUR RESET L'ACTIVITY APRES LA SNACK
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // With this activity on top, CLEAR_TOP recreates it, so onCreate reloads the list from
            // preferences and selection mode ends.
            Intent intent = new Intent(getApplicationContext(), ActivityFavorites.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }, 1000);

    }

    public void permissionExportImport() {
        // Above Android 9, the dialog opens with no storage permission check. On older versions it
        // opens only when Tools.checkPermissionWriteExternalStorage returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            showExportImportDialog();
        } else if (Tools.checkPermissionWriteExternalStorage(this)) {
            showExportImportDialog();
        }
    }

    private void showExportImportDialog() {
        try {
            @SuppressLint("InflateParams")
            View view = getLayoutInflater().inflate(R.layout.include_bottom_sheet_favorites, null);

            FrameLayout bottomSheet = view.findViewById(R.id.bottom_sheet);
            LinearLayout exportLayout = view.findViewById(R.id.export_favorites);
            LinearLayout importLayout = view.findViewById(R.id.import_favorites);

            // The sheet style and its background drawable are both picked from the saved
            // dark-theme setting.
            if (sharedPref.getIsDarkTheme()) {
                bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogDark);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_dark));
            } else {
                bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogLight);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_default));
            }

            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();

            // Each option runs its action first and then dismisses the sheet.
            exportLayout.setOnClickListener(v -> {
                exportFavorites();
                bottomSheetDialog.dismiss();
            });

            importLayout.setOnClickListener(v -> {
                importFavorites();
                bottomSheetDialog.dismiss();
            });
        } catch (Exception e) {
            // Any failure while inflating or showing the sheet is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private void exportFavorites() {
        JSONArray favoritesArray = new JSONArray();

        // Titles whose stored link is empty are left out of the export. Each link is
        // Base64-encoded inside its object, and the whole array is encoded again before writing.
        for (String title : favoritesList) {
            String link = prefs.getString(title, "");
            if (!link.isEmpty()) {
                JSONObject favoriteObject = new JSONObject();
                try {
                    favoriteObject.put("title", title);
                    // Base64.DEFAULT wraps output with line breaks. The importer joins the lines
                    // it reads before decoding, so the breaks do not matter.
                    String encodedLink = Base64.encodeToString(link.getBytes(), Base64.DEFAULT);
                    favoriteObject.put("url", encodedLink);
                    favoritesArray.put(favoriteObject);
                } catch (JSONException e) {
                    Log.e("TAG", "JSONException", e);
                }
            }
        }

        // The file goes into the public Downloads folder, named app name + "_favoritos_" +
        // timestamp + ".json".
        String fileName = getString(R.string.app_name) + "_favoritos";
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The pattern yields the full date and time, so an export made at another second does not
        // overwrite an earlier file.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNameWithExt = fileName + "_" + timestamp + ".json";
        File file = new File(downloadsFolder, fileNameWithExt);

        try {
            File directory = file.getParentFile();

            // A missing Downloads folder is created first. If that fails, the export stops with a
            // message.
            if (directory != null) {
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_creating_directory), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // createNewFile fails if the file cannot be made, and the export stops. FileWriter
            // below then replaces the contents of the file.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_creating_file), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }

            try (FileWriter writer = new FileWriter(file)) {
                // The file holds only the Base64 text of the JSON array, not readable JSON, even
                // though it ends in ".json".
                String encodedData = Base64.encodeToString(favoritesArray.toString().getBytes(), Base64.DEFAULT);
                writer.write(encodedData);
                writer.flush();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.favorites_exported_successfully), Snackbar.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e("TAG", "IOException", e);
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_exporting_favorites), Snackbar.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e("TAG", "IOException", e);
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_creating_file), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void importFavorites() {
        // Asks any app able to supply "application/json" content to return a URI, which
        // handleImportResult receives.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/json");

        importLauncher.launch(intent);
    }

    private void handleImportResult(ActivityResult result) {
        // A cancelled picker, missing data or a null URI ends the import silently.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();

            if (uri != null) {
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                    StringBuilder encodedData = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the wrapped Base64 from export is rejoined
                    // into one continuous string.
                    while ((line = reader.readLine()) != null) {
                        encodedData.append(line);
                    }

                    // Base64.decode throws IllegalArgumentException on bad input. That exception
                    // is caught below with read and JSON errors and shown as an import error.
                    String decodedData = new String(Base64.decode(encodedData.toString(), Base64.DEFAULT));
                    JSONArray favoritesArray = new JSONArray(decodedData);
                    importFavoritesFromJSON(favoritesArray);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.favorites_imported_successfully), Snackbar.LENGTH_SHORT).show();
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Log.e("TAG", "IOException | JSONException | IllegalArgumentException", e);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_importing_favorites), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * One editor collects every new entry and applies once at the end. Each imported entry is
     * stored with the current server's number under title + "_server", as onCreate reads it.
     */
    private void importFavoritesFromJSON(JSONArray jsonArray) throws JSONException {
        SharedPreferences.Editor editor = prefs.edit();
        // The server number uses the same 0-based index + 1 rule as onCreate, so imported
        // favorites appear under the current server.
        String serverNumber = String.valueOf(getSharedPreferences("SERVER_PREFS", MODE_PRIVATE).getInt("SELECTED_SERVER_INDEX", 0) + 1);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // A missing "title" or "url" throws JSONException before apply runs, so none of the
            // file's entries are saved.
            String title = jsonObject.getString("title");
            String encodedLink = jsonObject.getString("url");
            String link = new String(Base64.decode(encodedLink, Base64.DEFAULT));
            // Only an exact title-and-link match is skipped. A known title with a new link
            // overwrites the stored link, and the contains check keeps that title from getting a
            // second row.
            if (!isFavoriteAlreadyExists(title, link)) {
                editor.putString(title, link);
                editor.putString(title + "_server", serverNumber);
                if (!favoritesList.contains(title)) {
                    favoritesList.add(title);
                }
            }
        }
        editor.apply();
        adapter.notifyDataSetChanged();
        toggleViewsVisibility(favoritesList.isEmpty());
    }

    /**
     * Checks only titles listed for the current server, reading each one's link from preferences.
     * Example: with "News" stored as link A, importing "News" with A returns true, while "News"
     * with B returns false.
     */
    private boolean isFavoriteAlreadyExists(String title, String link) {
        for (String existingTitle : favoritesList) {
            String existingLink = prefs.getString(existingTitle, "");
            if (existingTitle.equals(title) && existingLink.equals(link)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
