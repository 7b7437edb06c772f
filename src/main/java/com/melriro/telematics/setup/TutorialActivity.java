/*
 * Tutorial wizard that fills a CardPager with one TutorialCard per tutorial title.
 * addTutorialCards chooses a set of parallel title, message and image arrays by account type. It
 * formats each text with the app name and then releases the image TypedArray. addCards calls it
 * and then refreshCards, so the pager shows the cards just added.
 */
package com.melriro.telematics.setup;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import app.geocoding.LocationAccuracy;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.TelematicsWizardActivity;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.setup.tutorial.TutorialCard;
import com.melriro.telematics.views.widgets.CardPager;

public class TutorialActivity extends TelematicsWizardActivity {

    public TutorialActivity() {
        super("Tutorial", StringIds.quick_start_guide_title, 0, LocationAccuracy.NONE);
    }

    @Override
    protected String getScreenName() {
        return "Tutorial";
    }

    @Override
    protected void addCards(Context context, CardPager cards) {
        addTutorialCards(context, cards);
        // Refreshes only after all tutorial cards are in the pager.
        refreshCards();
    }

    /**
     * This is static, so any screen holding a Context and a CardPager can add the same tutorial
     * cards.
     */
    public static void addTutorialCards(Context context, CardPager cards) {
        Resources resources = context.getResources();
        final String[] tutorialTitles;
        final String[] tutorialMessages;
        final TypedArray tutorialImages;
        // The feel-and-buy check runs first, so it wins over a WTW account. The WTW account branch
        // keeps the standard titles and images and swaps in only its own messages.
        if (ConnectionUtils.isFeelAndBuy(context)) {
            tutorialTitles = resources.getStringArray(ArrayIds.tutorialTitles_feel_and_buy);
            tutorialMessages = resources.getStringArray(ArrayIds.tutorialMessages_feel_and_buy);
            tutorialImages = resources.obtainTypedArray(ArrayIds.tutorialImages_feel_and_buy);
        } else if (AppConfig.getInstance(context).isWtwAccount()) {
            tutorialTitles = resources.getStringArray(ArrayIds.tutorialTitles);
            tutorialMessages = resources.getStringArray(ArrayIds.tutorialMessages_wtw_account);
            tutorialImages = resources.obtainTypedArray(ArrayIds.tutorialImages);
        } else {
            tutorialTitles = resources.getStringArray(ArrayIds.tutorialTitles);
            tutorialMessages = resources.getStringArray(ArrayIds.tutorialMessages);
            tutorialImages = resources.obtainTypedArray(ArrayIds.tutorialImages);
        }

        // The titles array sets the card count. With three titles, cards 0 to 2 are built, and
        // messages[0..2] and images 0 to 2 must exist.
        for (int i = 0; i < tutorialTitles.length; i++) {
            // Each title and message passes through String.format with the app name as its
            // argument, so a %s placeholder there becomes the app name. An image entry with no
            // resource gives 0.
            cards.addCard(TutorialCard.newInstance(
                    String.format(tutorialTitles[i], context.getString(StringIds.app_name)),
                    String.format(tutorialMessages[i], context.getString(StringIds.app_name)),
                    tutorialImages.getResourceId(i, 0)));
        }
        // The TypedArray is recycled only after the loop, because getResourceId must not be called
        // on it once it is recycled.
        tutorialImages.recycle();
    }
}
