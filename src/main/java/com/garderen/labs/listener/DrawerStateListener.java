package com.garderen.labs.listener;

/**
 * Lets the web view's back key ask the host whether the drawer is open and hand the key over.
 */
public interface DrawerStateListener {

    boolean isDrawerOpen();

    void onBackButtonPressed();
}
