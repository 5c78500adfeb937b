/*
 * Shows a list of Controller items in a RecyclerView, one row per controller with its name, an
 * update-status line and an update button. The list is held as a private copy that setData
 * replaces wholesale and animateTo edits in place through removeItem, addItem and moveItem, each
 * of which notifies the RecyclerView of that single change. Taps on a row or its button forward
 * the controller's device ID to the ControllersInterface passed in, which is also told whether to
 * show the empty view whenever the list is replaced. The Context used for colors is captured from
 * the parent in onCreateViewHolder, which runs before any row is bound.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerControllerAdapterComponent;
import com.calterex.csrmeshdemo2.injector.modules.ControllerAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.ControllerViewHolder;
import com.calterex.csrmeshdemo2.ui.interfaces.ControllersInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Manages, shows, and keeps info about controller Devices
 */

public class ControllerAdapter extends DaggerRecyclerViewAdapter {

	/**
	 * Starts as an immutable empty list, but the constructor and setData both replace it with an
	 * ArrayList copy, so the in-place edits below can change it without touching the caller's
	 * list.
	 */
	private List<Controller>       mData   = Collections.emptyList();
	private final LayoutInflater   mInflater;
	private       Context          mContext;
	private       ControllersInterface mControllerInterface;


	/**
	 * data must be non-null, since it is copied with new ArrayList; the empty view is set once
	 * here, before any rows exist.
	 */
	public ControllerAdapter(Context context, ControllersInterface ControllersInterface, List<Controller> data) {
		this.mControllerInterface = ControllersInterface;
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<>(data);
		mControllerInterface.showEmptyView(mData.isEmpty());
	}

	public void setData(List<Controller> data) {
		this.mData = new ArrayList<>(data);
		mControllerInterface.showEmptyView(mData.isEmpty());
		notifyDataSetChanged();
	}

	/**
	 * Rebinds every row so the status text is recomputed against the current time; the list itself
	 * is unchanged.
	 */
	public void updateStatus() {
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		initDagger(mContext);

		if (mContext == null) {
			mContext = parent.getContext();
		}

		View view = mInflater.inflate(R.layout.adapter_controller, parent, false);

		return new ControllerViewHolder(view);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		final Controller controller = mData.get(position);

		ControllerViewHolder controllerView = (ControllerViewHolder) holder;

		controllerView.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mControllerInterface.goToControllerDetails(controller.getDeviceID());
			}
		});

		if (controllerView.title != null) {
			controllerView.title.setText(controller.getName());
		}

		controllerView.updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mControllerInterface.updateController(controller.getDeviceID());

			}
		});

		long now = Calendar.getInstance().getTimeInMillis();
		// The -1 check must come first: -1 is also less than now, so without it a never-updated
		// controller would fall into the next branch and show a formatted time just before the
		// epoch.
		if (controller.getUpdateDate() == -1) {
			controllerView.status.setText("Never updated");
			controllerView.status.setTextColor(mContext.getResources().getColor(R.color.material_red_900));
		} else if (controller.getUpdateDate() < now) {
			// The pattern gives day/month/four-digit year, a hyphen, then 24-hour hour and minute;
			// the stored value is read as epoch milliseconds, the same unit as now.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
			String           result = sdf.format(new Date(controller.getUpdateDate()));

			controllerView.status.setText("Last update: " + result);
			controllerView.status.setTextColor(mContext.getResources().getColor(R.color.material_amber_800));
		} else if (controller.getUpdateDate() >= now) {
			controllerView.status.setText("Up to date");
			controllerView.status.setTextColor(mContext.getResources().getColor(R.color.primary_text));
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Removals, then additions at their target indexes, then moves; matching uses Controller
	 * equality through contains and indexOf. Example: [A,B,C] to [C,A,D] removes B giving [A,C],
	 * adds D at 2 giving [A,C,D], then the backward move pass moves A from 0 to 1, giving [C,A,D].
	 */
	public void animateTo(List<Controller> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<Controller> newModels) {
		// Walks backward so removing index i does not shift the indexes still to be visited.
		for (int i = mData.size() - 1; i >= 0; i--) {
			final Controller model = mData.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<Controller> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Controller model = newModels.get(i);
			if (!mData.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<Controller> newModels) {
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final Controller       model       = newModels.get(toPosition);
			final int              fromPosition = mData.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	public Controller removeItem(int position) {
		final Controller model = mData.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, Controller model) {
		mData.add(position, model);
		notifyItemInserted(position);
	}

	/**
	 * The insert index is applied after the removal, so the controller ends up at index
	 * toPosition, as notifyItemMoved reports.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		final Controller model = mData.remove(fromPosition);
		mData.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}


	@Override
	protected void initializeInjector(AppComponent appComponent) {
		DaggerControllerAdapterComponent.builder()
				.appComponent(appComponent)
				.controllerAdapterModule(new ControllerAdapterModule(this))
				.build()
				.inject(this);
	}

}
