/*
 * Shows one repair estimate in detail: its name and summary, labor, parts and total price ranges,
 * and best practices and parts when the estimate has them. start passes the estimate as a
 * parcelable extra. Without it, onCreate hides the details and shows a generic error instead. The
 * optional sections keep their layout visibility unless they have content.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melriro.telematics.ColorResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;

public class SolutionDetailsActivity extends ImsFragmentActivity {

	private RepairPalEstimate estimate;
	public static String EXTRA_ESTIMATE = "ESTIMATE_EXTRA";

	/**
	 * The estimate is parceled into the intent, so onCreate gets an object rebuilt from that
	 * parcel.
	 */
	public static void start(Context context, RepairPalEstimate estimate) {
		Intent intent = new Intent(context, SolutionDetailsActivity.class);
		intent.putExtra(EXTRA_ESTIMATE, estimate);
		context.startActivity(intent);
	}

	@Override
	protected String getScreenName() {
		return "RepairPalSolutionDetails";
	}

	/**
	 * Each item becomes "<bullet> <item>\n", with a newline after the last one too. Null gives "".
	 */
	private String formatBullets(String[] items) {
		StringBuilder name = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				name.append(String.format("%1$s %2$s\n", getString(StringResources.bullet), item));
			}
		}

		return name.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_solution_details);

		estimate = getIntent().getParcelableExtra(EXTRA_ESTIMATE);
		// A missing extra swaps the details container for the error container, and the footer
		// color and title set in the other branch are then skipped.
		if (estimate == null) {
			View v = findViewById(ViewIds.solution_details_container);
			View errorContainer = findViewById(ViewIds.error_container);
			TextView errorTv = (TextView)findViewById(ViewIds.error_message);

			v.setVisibility(View.GONE);
			errorTv.setText(getString(StringResources.vh_error));
			errorContainer.setVisibility(View.VISIBLE);
		} else {
			TextView title = (TextView)findViewById(ViewIds.solution_description_header);
			TextView details = (TextView)findViewById(ViewIds.solution_description_details);

			title.setText(estimate.name);
			details.setText(estimate.summary);

			// Entries are joined with no separator and parsed as HTML, so any spacing or line
			// breaks between them have to come from markup inside the strings.
			String[] practices = estimate.bestPractices;
			if (practices != null && practices.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (String search : estimate.bestPractices) {
					sb.append(search);
				}
				TextView practiceTv = (TextView) findViewById(ViewIds.best_practices_details);
				practiceTv.setText(Html.fromHtml(sb.toString()));

				View practiceContainer = findViewById(ViewIds.best_practices_container);
				practiceContainer.setVisibility(View.VISIBLE);
			}

			TextView labourView = (TextView) findViewById(ViewIds.labor_price_range);
			TextView partsView = (TextView) findViewById(ViewIds.parts_price_range);
			TextView totalView = (TextView) findViewById(ViewIds.total_price_range);

			// Each row formats its own min and max pair; the total row shows the estimate's
			// overall min and max fields as given.
			labourView.setText(RepairPalEstimate.formatPriceRange(estimate.laborMinPrice, estimate.laborMaxPrice));
			partsView.setText(RepairPalEstimate.formatPriceRange(estimate.partsMinPrice, estimate.partsMaxPrice));
			totalView.setText(RepairPalEstimate.formatPriceRange(estimate.minPrice, estimate.maxPrice));

			String[] partsList = estimate.parts;
			// formatBullets runs only for a non-empty list, and the parts container stays hidden
			// otherwise.
			if (partsList != null && partsList.length > 0) {
				String parts = formatBullets(estimate.parts);

				TextView partDetails = (TextView) findViewById(ViewIds.parts_details);
				partDetails.setText(parts);

				View partsContainer = findViewById(ViewIds.parts_container);
				partsContainer.setVisibility(View.VISIBLE);
			}

			View repairpalFooter = findViewById(ViewIds.repairpal_footer);
			repairpalFooter.setBackgroundColor(getResources().getColor(ColorResources.primary_background));
			setTitle(getString(StringResources.vh_solution_details));
		}
	}

	/**
	 * The home (up) button closes the screen; any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
