/*
 * Gson target for the whole remote config, matched by field name: app settings, ad settings,
 * drawer menus, and the intro with its on/off status and slider pages.
 */
package com.garderen.labs.callbacks;

import com.garderen.labs.models.Ads;
import com.garderen.labs.models.App;
import com.garderen.labs.models.Navigation;
import com.garderen.labs.models.Slider;

import java.util.List;

public class CallbackConfig {

    public App app;
    public Ads ads;
    public List<Navigation> menus;
    public Intro intro;

    public static class Intro {

        public boolean status;
        public List<Slider> sliders;

    }

}
