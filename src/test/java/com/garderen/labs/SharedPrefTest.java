/*
 * Checks SharedPref directly against the application's blog_setting prefs, without servers.
 * downloads() asserts each download is allowed before counting it, so it fails at the first
 * refused step, and the reset test moves last_reset_time back to cross the one-day window. Slider
 * lists are saved through one SharedPref and read through a new one, so the round trip goes
 * through the stored prefs.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.models.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** SharedPref's daily download limit and its slider list. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPref sharedPref = new SharedPref(context);
    private final SharedPreferences prefs = context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE);

    private void downloads(int count, boolean premium) {
        for (int i = 0; i < count; i++) {
            // The check comes before the increment, so count rounds prove count more downloads
            // were allowed from the current total.
            assertTrue(sharedPref.canDownload(premium));
            sharedPref.incrementDownloadCount();
        }
    }

    @Test
    public void downloadLimitIsTenOrFiftyForPremium() {
        downloads(10, false);
        assertFalse(sharedPref.canDownload(false));
        // Premium goes on from the ten free downloads, so 40 more reach the limit of 50.
        downloads(40, true);
        assertFalse(sharedPref.canDownload(true));
    }

    @Test
    public void downloadCountResetsOnlyAfterADay() {
        downloads(10, false);
        long reset = prefs.getLong("last_reset_time", 0);
        // 86,399,000 ms is one second short of a day, so the limit still holds; 86,400,001 ms is
        // one millisecond past it and the count is expected to reset.
        prefs.edit().putLong("last_reset_time", reset - 86_399_000L).commit();
        assertFalse(sharedPref.canDownload(false));
        prefs.edit().putLong("last_reset_time", reset - 86_400_001L).commit();
        assertTrue(sharedPref.canDownload(false));
        // After the reset a full ten downloads are allowed again, then refused.
        downloads(10, false);
        assertFalse(sharedPref.canDownload(false));
    }

    @Test
    public void sliderListRoundTrips() {
        Slider first = new Slider();
        first.title = "Bienvenido";
        first.message = "Navega sin salir de la app.";
        first.image = "file:///android_asset/slider_1.png";
        // The second slider has every field unset, so its title must come back null.
        sharedPref.saveSliderList(List.of(first, new Slider()));
        List<Slider> sliders = new SharedPref(context).getSliderList();
        assertEquals(2, sliders.size());
        assertEquals("Bienvenido", sliders.get(0).title);
        assertEquals("Navega sin salir de la app.", sliders.get(0).message);
        assertEquals("file:///android_asset/slider_1.png", sliders.get(0).image);
        assertNull(sliders.get(1).title);
    }
}
