/*
 * One drawer menu: its label, a type string and the URL it opens, as stored in DbNavigation.
 */
package com.garderen.labs.models;

public class Navigation {

    public String name;
    public String type;
    public String url;

}
