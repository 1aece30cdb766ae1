package com.garderen.labs.utils;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose web view callbacks may arrive after it has left its activity.
 */
public class MyFragment extends Fragment {

    /**
     * Runs the task on the UI thread, and only while the fragment is added, so the task may call
     * requireActivity().
     */
    public void runTaskCallback(Runnable task) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    task.run();
                }
            });
        }
    }
}
