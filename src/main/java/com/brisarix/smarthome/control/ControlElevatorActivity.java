/*
 * Offers three buttons: up calls elevator.appoint(1), down calls elevator.appoint(2), and open
 * calls elevator.permit(). Each press sets that button's background to its pressed drawable, and
 * no code in this activity sets it back. The elevator instance is created with the activity and
 * used by all three listeners.
 */
package com.brisarix.smarthome.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galnorex.ble.R;
import com.brisarix.v700.elevator;

public class ControlElevatorActivity extends Activity {
	/**
	 * The field has the same name as its class, so inside the listeners the name elevator refers
	 * to this instance.
	 */
	private elevator elevator = new elevator();
	private Button up, down, open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_elevator_layout);
		getActionBar().setTitle(R.string.elevator);
		up = (Button) findViewById(R.id.elevator_up);
		down = (Button) findViewById(R.id.elevator_down);
		open = (Button) findViewById(R.id.elevator_open);

		up.setBackgroundResource(R.drawable.elevator_up_up);
		down.setBackgroundResource(R.drawable.elevator_down_up);
		open.setBackgroundResource(R.drawable.elevator_open_up);

		up.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				elevator.appoint(1);
				up.setBackgroundResource(R.drawable.elevator_up_down);
			}
		});

		down.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				elevator.appoint(2);
				down.setBackgroundResource(R.drawable.elevator_down_down);
			}
		});

		open.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				elevator.permit();
				open.setBackgroundResource(R.drawable.elevator_open_down);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu_item "<"
		int id = item.getItemId();
		// The action-bar home item closes this activity and returns true to mark the event as
		// handled.
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
