/*
 * Lists saved history entries, which map a title key to a link in the "my_history" preferences and
 * belong to the currently selected server; a tapped entry opens in ActivityWebView, and the user
 * can delete every listed entry or a checked subset. onCreate fills historyList once, and each
 * ArrayAdapter built later wraps that same list, so removing from it and calling
 * notifyDataSetChanged updates the rows. toggleSelection switches the ListView between plain
 * tapping and multiple-choice checking by swapping both the adapter and the click listener.
 * showDeleteHistoryDialog picks delete-all or delete-selected depending on how many rows the
 * ListView reports as checked.
 */
package com.garderen.labs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.garderen.labs.R;
import com.garderen.labs.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistory extends AppCompatActivity {

    /**
     * Positions toggled by the tap handler; while this is empty a tap opens the entry instead of
     * toggling it.
     */
    private SparseBooleanArray selectedItems;
    private ListView listViewHistory;
    private ArrayAdapter<String> adapter;
    /**
     * Each string is both the row text and the preference key used to look up the link.
     */
    private List<String> historyList;
    private ImageButton btnDelete, btnSelect;
    private RelativeLayout lytNoPage;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and language are applied before setContentView so the inflated layout picks them
        // up.
        Tools.getTheme(this);

        Tools.applySelectedLanguage(this);

        setContentView(R.layout.activity_history);

        lytNoPage = findViewById(R.id.lyt_no_page);
        btnDelete = findViewById(R.id.btn_delete);
        this.btnSelect = findViewById(R.id.btn_select);
        listViewHistory = findViewById(R.id.listViewHistory);

        this.selectedItems = new SparseBooleanArray();

        this.btnSelect.setOnClickListener(view -> toggleSelection());
        btnDelete.setOnClickListener(view -> showDeleteHistoryDialog());

        prefs = getSharedPreferences("my_history", Context.MODE_PRIVATE);
        SharedPreferences serverPrefs = getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE);
        // The index is 0-based and defaults to 0 when no server has been chosen.
        int currentServerIndex = serverPrefs.getInt("SELECTED_SERVER_INDEX", 0);

        historyList = new ArrayList<>();

        // Only show entries saved for the current server (stored as a 1-based number)
        for (String key : prefs.getAll().keySet()) {
            // Every entry has a companion key ending in "_server"; these companions are skipped so
            // only the entries themselves are checked. For example, with index 2, only entries
            // whose "_server" value is "3" are kept.
            if (!key.endsWith("_server")) {
                String url = prefs.getString(key, "");
                if (!url.isEmpty()) {
                    String serverForURL = prefs.getString(key + "_server", "");
                    if (serverForURL.equals(String.valueOf(currentServerIndex + 1))) {
                        historyList.add(key);
                    }
                }
            }
        }

        boolean isEmpty = historyList.isEmpty();
        toggleViewsVisibility(isEmpty);

        if (!isEmpty) {
            // With no entries the adapter stays unset and the empty-page layout is shown instead.
            // Row order follows iteration over the getAll key set.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyList);
            listViewHistory.setAdapter(adapter);
        }

        listViewHistory.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedItems.size() == 0) {
                String selectedItem = adapter.getItem(position);
                String link = prefs.getString(selectedItem, "");

                if (!link.isEmpty()) {
                    // The title extra is the entry key and the link extra is its stored value; an
                    // entry with an empty link does nothing when tapped.
                    Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                    intent.putExtra("title", selectedItem);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupToolbar() {
        Tools.setNavigation(this);
        Toolbar toolbar = findViewById(R.id.toolbarhistory);
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title_history);
        String title = getString(R.string.title_history);
        titleTextView.setText(title);
        Tools.setupToolbar(this, toolbar, title, true);
    }

    private void toggleViewsVisibility(boolean isEmpty) {
        lytNoPage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listViewHistory.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // Select mode needs at least two rows, matching the size > 1 check in toggleSelection,
        // while delete needs only one.
        btnDelete.setVisibility(!historyList.isEmpty() ? View.VISIBLE : View.GONE);
        btnSelect.setVisibility(historyList.size() < 2 ? View.GONE : View.VISIBLE);
    }

    private void toggleSelection() {
        // Entering selection mode removes the tap listener so taps only check or uncheck rows, and
        // the multiple-choice layout shows checkboxes. Checked state then lives in the ListView's
        // own choice tracking, not in selectedItems.
        if (listViewHistory.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            if (historyList.size() > 1) {
                listViewHistory.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                btnSelect.setImageResource(R.drawable.ic_unselect);
                btnDelete.setEnabled(true);
                listViewHistory.setOnItemClickListener(null);

                this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, historyList);
                listViewHistory.setAdapter(adapter);
            }
        } else {
            // Leaving selection mode restores the tap listener and clears both selectedItems and
            // the ListView's checks, so the next delete sees zero checked rows and offers
            // delete-all.
            listViewHistory.setChoiceMode(ListView.CHOICE_MODE_NONE);
            btnSelect.setImageResource(R.drawable.ic_select);
            btnDelete.setEnabled(true);

            listViewHistory.setOnItemClickListener((parent, view, position, id) -> {
                if (selectedItems.size() == 0) {
                    String selectedItem = adapter.getItem(position);
                    String link = prefs.getString(selectedItem, "");

                    if (!link.isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                        intent.putExtra("title", selectedItem);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }
                } else {
                    toggleSelectedItem(position);
                }
            });

            selectedItems.clear();
            listViewHistory.clearChoices();

            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyList);
            listViewHistory.setAdapter(adapter);
        }
    }

    /**
     * Deleting rather than storing false keeps size() counting only toggled rows, which the tap
     * handler relies on.
     */
    private void toggleSelectedItem(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        adapter.notifyDataSetChanged();
    }

    private void showDeleteHistoryDialog() {
        // Outside selection mode nothing can be checked, so the delete button always offers
        // clearing the whole listed history there.
        if (listViewHistory.getCheckedItemCount() == 0) {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.dialog_title_clear_history))
                    .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> deleteAllHistory())
                    .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.dialog_title_clear_selected_items))
                    .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> deleteSelectedHistory())
                    .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        }
    }

    private void deleteAllHistory() {
        SharedPreferences sharedPreferences = getSharedPreferences("my_history", Context.MODE_PRIVATE);
        // Removes only the entries listed for the current server, with their "_server" keys.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : historyList) {
            editor.remove(key).remove(key + "_server");
        }
        editor.apply();
        // Clearing the list first means toggleViewsVisibility hides the list and both buttons and
        // shows the empty layout.
        historyList.clear();
        toggleViewsVisibility(true);
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.delete_historys), Snackbar.LENGTH_SHORT).show();
    }

    private void deleteSelectedHistory() {
        SharedPreferences sharedPreferences = getSharedPreferences("my_history", Context.MODE_PRIVATE);
        List<String> keysToDelete = new ArrayList<>();
        // The positions array may also hold unchecked entries, so only take those set to true
        SparseBooleanArray checkedPositions = listViewHistory.getCheckedItemPositions();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                int position = checkedPositions.keyAt(i);
                // All keys are read through the adapter before anything is removed, so positions
                // still match rows. For example, checked positions 1 and 3 in [a, b, c, d] collect
                // b and d; removing b first would shift d to position 2.
                String key = adapter.getItem(position);
                keysToDelete.add(key);
            }
        }

        for (String key : keysToDelete) {
            // List.remove(Object) drops the first string equal to the key.
            sharedPreferences.edit().remove(key).apply();
            historyList.remove(key);
        }

        // The list is now shorter; if it is empty, the empty layout replaces the list.
        toggleViewsVisibility(historyList.isEmpty());
        adapter.notifyDataSetChanged();
        listViewHistory.clearChoices();
        btnDelete.setEnabled(false);
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.delete_historys), Snackbar.LENGTH_SHORT).show();

        // Reopen the screen to reset the list to its normal mode
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After 1000 ms, while the Snackbar is still showing, the screen restarts and rebuilds
            // the list in plain mode from preferences.
            Intent intent = new Intent(getApplicationContext(), ActivityHistory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
