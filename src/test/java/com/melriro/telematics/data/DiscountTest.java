/*
 * Checks a vehicle's discount against the signed-in backend the SignedIn rule provides. The
 * provider test reads the discount score through a callback, removes the scores from the backend
 * record, and expects an error answer. The loader test reads current and projected discounts and a
 * braking score synchronously, and gets null when no vehicle id is given.
 */
package com.melriro.telematics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melriro.telematics.data.scores.DiscountScoreProvider;
import com.melriro.telematics.data.scores.Score;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.SignedIn;

/** The sample vehicle's discount through DiscountScoreProvider and DiscountLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void theDiscountScoreIsReadAndADiscountWithoutScoresIsAnError() throws Exception {
        DiscountScoreProvider provider = new DiscountScoreProvider(RuntimeEnvironment.getApplication());
        // SignedIn.call hands back what the provider gave its callback; here that is the Score.
        assertEquals(84, ((Score) SignedIn.call(callback -> provider.fetchDiscountScore("2001", callback))).getScore());
        // Takes the scores away from vehicle 2001's discount record, so the next fetch must come
        // back as an error starting with status 204.
        signedIn.backend().getData().getAsJsonObject("discounts").getAsJsonObject("2001").remove("scores");
        Object answer = SignedIn.call(callback -> provider.fetchDiscountScore("2001", callback));
        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("error 204"));
    }

    @Test
    public void theLoaderReadsTheVehiclesDiscountWithScoresAndNoneWithoutARecord() {
        DiscountData discount = new DiscountLoader(RuntimeEnvironment.getApplication(), "1001", "2001").load();
        assertEquals(12.5f, discount.getCurrentDiscount(), 0f);
        assertEquals(15f, discount.getProjectedDiscount(), 0f);
        assertEquals(79, discount.getScores().getBraking().getScore());
        // With a null vehicle id, the loader returns null instead of a discount.
        assertNull(new DiscountLoader(RuntimeEnvironment.getApplication(), "1001", null).load());
    }
}
