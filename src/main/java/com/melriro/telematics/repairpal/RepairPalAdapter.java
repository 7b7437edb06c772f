/*
 * Shows a trouble code's detail screen as one RecyclerView list of mixed rows. Callers build
 * ListItem values and append them with addItem. Each item's type picks both the layout that
 * onCreateViewHolder inflates and the branch of onBindViewHolder that fills it. Solution rows and
 * service-location rows share the solution card layout and each opens its own detail screen on
 * tap, while error and location-off rows set messageShown once they are bound.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed list whose rows are chosen by ListItem type: 1 code header, 2 footer, 3 solution card, 4
 * diagnosis, 5 no solutions, 6 error text, 7 location off, 8 service location.
 */
public class RepairPalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * A plain holder; each bind looks its views up by id again instead of caching them here.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}

	/**
	 * Stays null until the first addItem call, so the count and view-type methods treat null as an
	 * empty list.
	 */
	List<ListItem> items;
	private Context context;
	/**
	 * Becomes true once an error row or a location-off row has been bound, and nothing in this
	 * class resets it.
	 */
	public Boolean messageShown = false;

	public RepairPalAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only the fields its constructor sets are filled and the rest stay null. Binding therefore
	 * relies on the matching constructor: types 3 and 4 need an estimate, type 6 needs text, type
	 * 1 needs code data and type 8 needs a location.
	 */
	public static class ListItem {
		private RepairPalEstimate estimate;
		public String text;
		private RepairPalTroubleCodeData codeData;
		private ServiceLocation location;
		private int type;

		public int getType() {
			return type;
		}

		public ListItem(RepairPalEstimate estimate, int type) {
			this.estimate = estimate;
			this.type = type;
		}

		public ListItem(String text, int type) {
			this.text = text;
			this.type = type;
		}

		/**
		 * For rows that carry no data of their own, such as the footer and no-solutions rows.
		 */
		public ListItem(int type) {
			this.type = type;
		}

		/**
		 * Service-location rows are always type 8.
		 */
		public ListItem(ServiceLocation location) {
			this.location = location;
			this.type = 8;
		}

		public ListItem(RepairPalTroubleCodeData codeData) {
			this.codeData = codeData;
			this.type = 1;
		}
	}

	/**
	 * Only appends and calls no notify method, so a list that is already attached needs its own
	 * notify call to show the new row.
	 */
	public void addItem(ListItem listItem) {
		if (items == null) {
			items = new ArrayList<>();
		}
		items.add(listItem);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// Types 3, 8 and any unlisted value all fall to the default solution card layout; type 8
		// reuses that card's two text views for the shop name and address.
		switch (viewType) {
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_code_details_header, parent, false);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.vehicle_health_footer, parent, false);
				break;
			case 4:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_code_details_diagnosis, parent, false);
				break;
			case 5:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_code_details_no_solutions, parent, false);
				break;
			case 6:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_code_details_error, parent, false);
				break;
			case 7:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_location_off, parent, false);
				break;
			default:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.repairpal_code_details_solution_card, parent, false);
				break;
		}
		return new ViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item reports -1, which onCreateViewHolder turns into the solution card layout.
		return items != null && items.get(position) != null ? items.get(position).getType() : -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ViewHolder viewHolder = (ViewHolder)holder;
		// The type is read from the item again; types 2 and 5 need no binding and fall through to
		// the empty default branch.
		final ListItem listItem = items.get(position);
		final int viewType = listItem.getType();
		View v;

		switch (viewType) {
			case 4:
				v = viewHolder.itemView;
				TextView diagnosisEstimateCostView = (TextView)v.findViewById(ViewIds.diagnosis_estimate_cost);
				// formatPriceRange builds the text from the estimate's minimum and maximum price.
				diagnosisEstimateCostView.setText(RepairPalEstimate.formatPriceRange(listItem.estimate.minPrice, listItem.estimate.maxPrice));
				break;
			case 3:
				v = viewHolder.itemView;
				TextView solutionView = (TextView)v.findViewById(ViewIds.solution_name);
				TextView costView = (TextView)v.findViewById(ViewIds.estimate_cost);
				solutionView.setText(listItem.estimate.name);
				costView.setText(RepairPalEstimate.formatPriceRange(listItem.estimate.minPrice, listItem.estimate.maxPrice));
				// Setting a new listener replaces the old one, so a recycled card always opens the
				// estimate of the row it currently shows.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SolutionDetailsActivity.start(context, listItem.estimate);
					}
				});
				break;
			case 8:
				// The solution card's two lines: the shop's name and address.
				v = viewHolder.itemView;
				((TextView) v.findViewById(ViewIds.solution_name)).setText(listItem.location.getName());
				((TextView) v.findViewById(ViewIds.estimate_cost)).setText(listItem.location.getAddress());
				v.setOnClickListener(view -> RepairPalServiceLocationActivity.start(context, listItem.location));
				break;
			case 1:
				v = viewHolder.itemView;
				TextView codeDescriptionDetailsSection = (TextView)v.findViewById(ViewIds.code_description_details_section);
				TextView codeDescriptionDetails = (TextView)v.findViewById(ViewIds.code_description_details);
				TextView commonSymptomsDetails = (TextView)v.findViewById(ViewIds.common_symptoms_details);
				TextView commonProblemsDetails = (TextView)v.findViewById(ViewIds.common_problems_details);
				codeDescriptionDetailsSection.setText(listItem.codeData.getDescription());
				codeDescriptionDetails.setText(listItem.codeData.getDetails());
				commonSymptomsDetails.setText(listItem.codeData.getCommonSymptoms());
				commonProblemsDetails.setText(listItem.codeData.getCommonProblems());
				// Tests the text the view actually holds, so a null from the parser and an empty
				// string both hide that section's title and body.
				if (commonSymptomsDetails.getText().length() == 0) {
					v.findViewById(ViewIds.common_symptoms_title).setVisibility(View.GONE);
					commonSymptomsDetails.setVisibility(View.GONE);
				}
				if (commonProblemsDetails.getText().length() == 0) {
					v.findViewById(ViewIds.common_problems_title).setVisibility(View.GONE);
					commonProblemsDetails.setVisibility(View.GONE);
				}
				// The divider goes only when both sections are empty; for example, symptoms
				// present with problems empty hides just the problems block.
				if (commonProblemsDetails.getText().length() == 0 && commonSymptomsDetails.getText().length() == 0) {
					v.findViewById(ViewIds.line_to_hide).setVisibility(View.GONE);
				}
				break;
			case 6:
				v = viewHolder.itemView;
				TextView tv = (TextView)v.findViewById(ViewIds.repairpal_code_details_error);
				tv.setText(listItem.text);
				messageShown = true;
				break;
			case 7:
				v = viewHolder.itemView;
				View locationOffLayout = v.findViewById(ViewIds.repairpal_location_off_layout);
				// The layout is made visible on bind, and a tap on it hands off to the code
				// details screen to open location settings.
				locationOffLayout.setVisibility(View.VISIBLE);
				messageShown = true;
				locationOffLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RepairPalCodeDetailsActivity.openLocationSettings(context);
					}
				});
				break;
			default:
				break;
		}
	}
}
