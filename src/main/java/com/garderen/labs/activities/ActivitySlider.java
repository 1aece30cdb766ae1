/*
 * Shows a swipeable intro built from the slider list saved in SharedPref, one page per Slider,
 * with a dot indicator bound to the pager. A page-change callback swaps the Next button for Get
 * started on the last page. Get started and Skip both clear the intro flag and then replace this
 * activity with MainActivity. Theme and language are applied before setContentView so the inflated
 * layout picks them up.
 */
package com.garderen.labs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.models.Slider;
import com.garderen.labs.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro pages from the config's sliders. Skip or get started marks the intro as shown and opens
 * MainActivity.
 */
public class ActivitySlider extends AppCompatActivity {

    SharedPref sharedPref;
    ViewPager2 viewPager;
    Button btnNext, btnGetStarted;
    List<Slider> sliders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        sharedPref = new SharedPref(this);
        // Language, like the theme above, has to be in place before setContentView, or the layout
        // inflates with the defaults.
        Tools.applySelectedLanguage(this);
        setContentView(R.layout.activity_slider);
        Tools.setNavigation(this);

        // A missing stored list becomes an empty one, so the adapter and updateButtons can call
        // size() without a null check.
        sliders = sharedPref.getSliderList();
        if (sliders == null) {
            sliders = new ArrayList<>();
        }

        viewPager = findViewById(R.id.view_pager_slider);
        viewPager.setAdapter(new SliderAdapter());
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The empty configure callback gives each tab no text, so the tabs serve only as position
        // dots that follow the pager.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {}).attach();

        btnNext = findViewById(R.id.btn_next);
        btnGetStarted = findViewById(R.id.btn_get_started);
        // Next only advances one page; on the last page updateButtons hides it, so it is not
        // offered past the end.
        btnNext.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
        btnGetStarted.setOnClickListener(v -> startMainActivity());
        findViewById(R.id.btn_skip).setOnClickListener(v -> startMainActivity());

        // ViewPager2 reports no selection for the first page, so the buttons start from page 0
        updateButtons(0);
        // Registered after the first updateButtons call, so every later swipe or Next click
        // updates the buttons through this callback.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
    }

    private void updateButtons(int position) {
        // With 3 sliders only position 2 counts as last; with an empty list size() - 1 is -1, no
        // position matches and Next stays visible.
        boolean lastPage = position == sliders.size() - 1;
        btnNext.setVisibility(lastPage ? View.GONE : View.VISIBLE);
        btnGetStarted.setVisibility(lastPage ? View.VISIBLE : View.GONE);
    }

    private void startMainActivity() {
        // The flag is stored before leaving, so whatever reads it afterwards sees the intro as
        // shown.
        sharedPref.setIsShowIntroSlider(false);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // finish removes the intro from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    /**
     * Reads the outer sliders list directly, so it pages over the same list that updateButtons
     * measures.
     */
    private class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgIntro;
            TextView txtIntroTitle, txtIntroMessage;

            ViewHolder(View view) {
                super(view);
                imgIntro = view.findViewById(R.id.img_intro);
                txtIntroTitle = view.findViewById(R.id.txt_intro_title);
                txtIntroMessage = view.findViewById(R.id.txt_intro_message);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intro, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions come from getItemCount, so they always fall within the list.
            Slider slider = sliders.get(position);
            holder.txtIntroTitle.setText(slider.title);
            holder.txtIntroMessage.setText(slider.message);
            // Glide is only called for a non-empty image address, and the load is tied to this
            // activity's lifecycle.
            if (!TextUtils.isEmpty(slider.image)) {
                Glide.with(ActivitySlider.this).load(slider.image).into(holder.imgIntro);
            }
        }

        @Override
        public int getItemCount() {
            return sliders.size();
        }
    }
}
