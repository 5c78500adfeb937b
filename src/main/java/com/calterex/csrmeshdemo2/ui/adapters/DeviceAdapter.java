/*
 * Shows the mesh devices in a RecyclerView, choosing a row layout and view holder from each
 * device's type and binding its name, icon tint, settings button and type-specific details. The
 * device list is a private copy that setData replaces and animateTo edits in place through
 * removeItem, addItem and moveItem, each notifying the RecyclerView of one change. Creating a view
 * holder triggers Dagger injection of the StatusManager and captures the Context, and binding
 * later reads both for temperature readings and colors. Taps forward the device's database ID to
 * the DevicesInterface passed in, which is also told whether to show the empty view when the list
 * is replaced.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.devices.RemoteDevice;
import com.calterex.csrmeshdemo2.data.model.devices.SensorDevice;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.devices.UnknownDevice;
import com.calterex.csrmeshdemo2.data.model.devices.states.ModelLightState;
import com.calterex.csrmeshdemo2.data.model.devices.states.ModelPowerState;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.data.model.status.TemperatureStatus;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDeviceAdapterComponent;
import com.calterex.csrmeshdemo2.injector.modules.DeviceAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.LightViewHolder;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.RemoteViewHolder;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.TemperatureViewHolder;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.UnknownViewHolder;
import com.calterex.csrmeshdemo2.ui.interfaces.DevicesInterface;
import com.calterex.csrmeshdemo2.ui.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Manages, shows, and keeps info about Devices
 */

public class DeviceAdapter extends DaggerRecyclerViewAdapter {

	/**
	 * Replaced by an ArrayList copy in the constructor and setData, so the in-place edits below
	 * never touch the caller's list.
	 */
	private List<Device>       mData                = Collections.emptyList();
	private final LayoutInflater   mInflater;
	private       Context          mContext;
	private       DevicesInterface mDevicesInterface;
	/**
	 * Set by initializeInjector, which runs from onCreateViewHolder, so it is available by the
	 * time any temperature or sensor row is bound.
	 */
	@Inject
	StatusManager mStatusManager;

	/**
	 * data must be non-null, since it is copied with new ArrayList; the empty view is updated once
	 * here.
	 */
	public DeviceAdapter(Context context, DevicesInterface DevicesInterface, List<Device> data) {
		this.mDevicesInterface = DevicesInterface;
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<>(data);
		mDevicesInterface.showEmptyView(mData.isEmpty());
	}

	public void setData(List<Device> data) {
		this.mData = new ArrayList<>(data);
		mDevicesInterface.showEmptyView(mData.isEmpty());
		notifyDataSetChanged();
	}

	/**
	 * Rebinds every row, re-reading power state, color and temperature status without changing the
	 * list.
	 */
	public void updateStatus() {
		notifyDataSetChanged();
	}

	/**
	 * The type is the device's own (Device.TYPE_*): 0 unknown, 1 light, 2 temperature, 4 sensor,
	 * 5 remote. These values must match the cases in onCreateViewHolder and onBindViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Injection runs on every holder creation, not once; mContext is assigned only here, on
		// the first call, and binding depends on both.
		initDagger(mContext);

		if (mContext == null) {
			mContext = parent.getContext();
		}

		View view = null;

		// Sensor rows reuse TemperatureViewHolder with their own layout, and remote rows reuse the
		// unknown-device layout with a RemoteViewHolder; onBindViewHolder casts to these same
		// holder classes.
		switch (viewType) {
			case Device.TYPE_LIGHT:
				view = mInflater.inflate(R.layout.adapter_light_device, parent, false);
				return new LightViewHolder(view);

			case Device.TYPE_TEMPERATURE:
				view = mInflater.inflate(R.layout.adapter_temperature_device, parent, false);
				return new TemperatureViewHolder(view);

			case Device.TYPE_SENSOR:
				view = mInflater.inflate(R.layout.adapter_sensor_device, parent, false);
				return new TemperatureViewHolder(view);

			case Device.TYPE_REMOTE:
				view = mInflater.inflate(R.layout.adapter_unknown_device, parent, false);
				return new RemoteViewHolder(view);

			case Device.TYPE_UNKNOWN:
				view = mInflater.inflate(R.layout.adapter_unknown_device, parent, false);
				return new UnknownViewHolder(view);

			// Any type outside these five cases returns null rather than a holder.
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		// Each case casts the item at position to the device subclass for its type, so getType
		// must agree with the object's class or the cast fails.
		switch (holder.getItemViewType()) {
			case Device.TYPE_UNKNOWN:
				final UnknownDevice unknownDevice = (UnknownDevice) mData.get(position);

				UnknownViewHolder unknownHolder = (UnknownViewHolder) holder;

				unknownHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				unknownHolder.deviceName.setText(unknownDevice.getName());

				unknownHolder.settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceActivity(unknownDevice.getDatabaseId());
					}
				});

				int grey = mContext.getResources().getColor(R.color.icon_off);
				unknownHolder.icon.setColorFilter(grey);
				break;

		case Device.TYPE_LIGHT:
			final LightDevice lightDevice = (LightDevice) mData.get(position);

			ModelLightState modelLightState = lightDevice.getLightState();
			ModelPowerState modelPowerState = lightDevice.getPowerState();

			LightViewHolder lightHolder = (LightViewHolder) holder;

			lightHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDevicesInterface.goToDeviceControl(lightDevice.getDatabaseId());
				}
			});


			lightHolder.deviceName.setText(lightDevice.getName());

			lightHolder.settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDevicesInterface.goToDeviceActivity(lightDevice.getDatabaseId());
				}
			});


			// A null light state hides the sample with INVISIBLE, which keeps its space, and
			// clears the color label so a recycled row shows no stale name.
			if (modelLightState != null) {
				String colorName = ColorUtils.getColorNameFromHex(modelLightState.getColor());

				lightHolder.colorSample.setVisibility(View.VISIBLE);
				// A color whose name matches the black string is treated as no color: an outline
				// circle without a tint, and the no_color label instead of the name.
				if (colorName.equals(mContext.getString(R.string.black))){
					lightHolder.colorSample.setImageResource(R.drawable.circle_stroke_shape);
					colorName = mContext.getString(R.string.no_color);
				} else {
					lightHolder.colorSample.setImageResource(R.drawable.circle_shape);
					lightHolder.colorSample.setColorFilter(modelLightState.getColor());
				}
				lightHolder.color.setText(colorName);

			} else {
				lightHolder.colorSample.setVisibility(View.INVISIBLE);
				lightHolder.color.setText("");
			}

			// The icon is lit only when a power state exists and is ON; a missing state counts as
			// off.
			if (modelPowerState != null && modelPowerState.getState() == PowerState.ON) {
				int lightOn = mContext.getResources().getColor(R.color.icon_light);
				lightHolder.icon.setColorFilter(lightOn);
			} else {
				int lightOff = mContext.getResources().getColor(R.color.icon_off);
				lightHolder.icon.setColorFilter(lightOff);
			}

			break;

			case Device.TYPE_TEMPERATURE:

				final TemperatureDevice temperatureDevice = (TemperatureDevice) mData.get(position);

				TemperatureViewHolder temperatureHolder = (TemperatureViewHolder) holder;

				temperatureHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceControl(temperatureDevice.getDatabaseId());
					}
				});

				temperatureHolder.deviceName.setText(temperatureDevice.getName());


				// Cleared first because holders are recycled: if no group or reading is found
				// below, the row must not keep another device's temperature.
				temperatureHolder.temperature.setText("");
				List<Integer> temperatureGroupIds = temperatureDevice.getGroupsList();
				// Copying into a set drops duplicate group ids. Example: groups [0, 3, 3] become
				// {0, 3}, then {3} after removing 0, so the status for id 3 is looked up. With
				// several groups, the id used is whichever one the HashSet iterator yields first,
				// not the first in the list.
				Set<Integer> temperatureGroups = new HashSet<>();
				temperatureGroups.addAll(temperatureGroupIds);
				// Group 0 is not a real group
				temperatureGroups.remove(0);
				if (!temperatureGroups.isEmpty()) {
					int id = temperatureGroups.iterator().next();

					TemperatureStatus temperatureStatus = mStatusManager.getDeviceStatus(id);

					// Double.MIN_VALUE stands for no reading. In that case, or when there is no
					// status, the temperature text stays empty.
					if (temperatureStatus != null && temperatureStatus.getCurrentTemperature() != Double.MIN_VALUE) {
						// Concatenation prints the double's default string form, so a reading of
						// 21.5 shows as 21.5°.
						temperatureHolder.temperature.setText(temperatureStatus.getCurrentTemperature() + "°");
					}
				}


				temperatureHolder.settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceActivity(temperatureDevice.getDatabaseId());
					}
				});

				// Unlike light rows, the tint comes from the device's own isOn flag rather than a
				// power state object.
				if (temperatureDevice.isOn()) {
					int tempOn = mContext.getResources().getColor(R.color.icon_temperature);
					temperatureHolder.icon.setColorFilter(tempOn);
				} else {
					int tempOff = mContext.getResources().getColor(R.color.icon_off);
					temperatureHolder.icon.setColorFilter(tempOff);
				}


				break;

			case Device.TYPE_SENSOR:
				final SensorDevice sensorDeviceInformation = (SensorDevice) mData.get(position);

				TemperatureViewHolder tempInfo = (TemperatureViewHolder) holder;

				tempInfo.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceControl(sensorDeviceInformation.getDatabaseId());
					}
				});

				tempInfo.deviceName.setText(sensorDeviceInformation.getName());


				tempInfo.temperature.setText("");
				// Same group lookup as the temperature case: duplicates and group 0 are dropped,
				// and the first id from the set is used.
				List<Integer> sensorGroupIds = sensorDeviceInformation.getGroupsList();
				Set<Integer> sensorGroups = new HashSet<>();
				sensorGroups.addAll(sensorGroupIds);
				sensorGroups.remove(0);
				if (!sensorGroups.isEmpty()) {
					int id = sensorGroups.iterator().next();

					TemperatureStatus temperatureStatus = mStatusManager.getDeviceStatus(id);

					if (temperatureStatus != null && temperatureStatus.getCurrentTemperature() != Double.MIN_VALUE) {
						tempInfo.temperature.setText(temperatureStatus.getCurrentTemperature() + "°");
					}
				}


				tempInfo.settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceActivity(sensorDeviceInformation.getDatabaseId());
					}
				});

				// Sensor and remote icons are always tinted with the off color, whatever their
				// state.
				int sensorOff = mContext.getResources().getColor(R.color.icon_off);
				tempInfo.icon.setColorFilter(sensorOff);

				break;

			case Device.TYPE_REMOTE:

				final RemoteDevice remoteDevice = (RemoteDevice) mData.get(position);

				RemoteViewHolder remoteDeviceHolder = (RemoteViewHolder) holder;

				remoteDeviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToRemoteControl(remoteDevice.getDatabaseId());
					}
				});

				remoteDeviceHolder.deviceName.setText(remoteDevice.getName());


				remoteDeviceHolder.settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevicesInterface.goToDeviceActivity(remoteDevice.getDatabaseId());
					}
				});

				int remoteOff = mContext.getResources().getColor(R.color.icon_off);
				remoteDeviceHolder.icon.setColorFilter(remoteOff);

				break;
		}

	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * The order matters. Removals run first, then additions at their target indexes, then moves
	 * into the new order. Matching relies on Device equality.
	 */
	public void animateTo(List<Device> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<Device> newModels) {
		// Backward iteration keeps the indexes still to visit valid as items are removed.
		for (int i = mData.size() - 1; i >= 0; i--) {
			final Device model = mData.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<Device> newModels) {
		// By the time index i is reached, every item at new indexes below i is already present, so
		// i never exceeds the current size.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Device model = newModels.get(i);
			if (!mData.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<Device> newModels) {
		// Walks target positions from the end, taking each device from wherever it currently sits.
		// Example from [A,C,D] toward [C,A,D]: position 2 already matches, position 1 moves A from
		// 0 to 1, then position 0 matches.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final Device       model       = newModels.get(toPosition);
			final int              fromPosition = mData.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	/**
	 * position must be within the list, or List.remove throws IndexOutOfBoundsException; the
	 * removed device is returned.
	 */
	public Device removeItem(int position) {
		final Device model = mData.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, Device model) {
		mData.add(position, model);
		notifyItemInserted(position);
	}

	/**
	 * The insert index is applied after the removal, so the device ends up at index toPosition, as
	 * notifyItemMoved reports.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		final Device model = mData.remove(fromPosition);
		mData.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	protected void initializeInjector(AppComponent appComponent) {
		// Builds a component from the app component plus a module holding this adapter, then
		// injects this adapter's @Inject fields, including mStatusManager.
		DaggerDeviceAdapterComponent.builder()
				.appComponent(appComponent)
				.deviceAdapterModule(new DeviceAdapterModule(this))
				.build()
				.inject(this);
	}
}
