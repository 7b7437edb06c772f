package com.melriro.telematics;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.screens.ImsLocationActivity;
import com.melriro.telematics.views.widgets.CardPager;

import app.geocoding.LocationAccuracy;

/**
 * A wizard: cards the user pages through, with a button that goes to the next card and, on the
 * last one, closes the wizard. Subclasses add the cards (addCards) and name the screen; the
 * location accuracy says which location permission the wizard needs.
 */
public abstract class TelematicsWizardActivity extends ImsLocationActivity {

    protected final String screenName;
    protected final int titleRes;
    protected final int toolbarRes;
    protected CardPager cards;
    private Button nextButton;

    public TelematicsWizardActivity(String screenName, int titleRes, int toolbarRes, LocationAccuracy accuracy) {
        super(accuracy, null);
        this.screenName = screenName;
        this.titleRes = titleRes;
        this.toolbarRes = toolbarRes;
    }

    /**
     * The name reported to analytics; null reports nothing.
     */
    protected String getScreenName() {
        return screenName;
    }

    protected abstract void addCards(Context context, CardPager cards);

    /**
     * Shows the cards added so far.
     */
    protected void refreshCards() {
        cards.refresh();
        updateButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        cards = new CardPager(this, getSupportFragmentManager());
        cards.setId(R.id.wizard_cards);
        layout.addView(cards, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (cards.isLastCard()) {
                finish();
            } else {
                cards.setCurrentItem(cards.getCurrentItem() + 1, true);
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        layout.addView(nextButton, buttonParams);
        setContentView(layout);

        if (toolbarRes != 0) {
            Toolbar toolbar = findViewById(toolbarRes);
            if (toolbar != null) setSupportActionBar(toolbar);
        }
        if (titleRes != 0) {
            setTitle(titleRes);
        }

        cards.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });
        addCards(this, cards);
        updateButton();
    }

    private void updateButton() {
        if (nextButton != null) {
            nextButton.setText(cards.isLastCard() ? R.string.wizard_done : R.string.wizard_next);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screen = getScreenName();
        if (screen != null) {
            AnalyticsFactory.createAnalytics(this).trackScreen(screen);
        }
    }

    /**
     * Wizards do not follow the location; subclasses may.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
}
