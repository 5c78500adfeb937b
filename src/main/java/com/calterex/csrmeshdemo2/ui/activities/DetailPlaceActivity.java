/*
 * Edits an existing place or builds a new one, then saves it and makes it the current place.
 * onCreate loads the place or fills default values, finds which picker colour it uses, and binds
 * the fields. The icon and colour taps cycle through Constants.images_picker and
 * Constants.colors_picker and redraw through updateIconAndColor. The check button validates the
 * name and pass-phrase, stores the place, records it as the latest place used and posts
 * PLACE_CHANGED.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.Setting;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailPlaceActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailPlaceActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;

import javax.inject.Inject;

/**
 * Creates a place, or edits the one whose id is in "EXTRA_PLACE": its name, network pass-phrase,
 * icon and colour. Tapping the icon or the colour steps to the next one of Constants'
 * pickers. The check (home) button stores the place, makes it the place in use and returns
 * RESULT_OK.
 */
public class DetailPlaceActivity extends DaggerAppCompatActivity {

    public static final String EXTRA_PLACE = "EXTRA_PLACE";

    /**
     * Pass-phrase of a place imported from another controller; it can't be edited.
     */
    private static final String IMPORTED = "imported";

    @Inject
    DBManager mDBManager;

    private Place mPlace;
    private EditText mName;
    private EditText mPassphrase;
    private ImageView mIcon;
    private View mColor;
    private int mColorIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_place);

        // With no extra or no matching row, a new place is built with id Constants.INVALID_VALUE,
        // icon 0 and the first picker colour.
        mPlace = mDBManager.getPlace(getIntent().getIntExtra(EXTRA_PLACE, Constants.INVALID_VALUE));
        if (mPlace == null) {
            mPlace = new Place();
            mPlace.setId(Constants.INVALID_VALUE);
            mPlace.setIconID(0);
            mPlace.setColor(getResources().getColor(Constants.colors_picker[0]));
            // The new place is linked to the first settings row only when one exists; otherwise
            // its settings id is left unset.
            Setting setting = mDBManager.getFirstSetting();
            if (setting != null) {
                mPlace.setSettingsID(setting.getId());
            }
        }
        // Finds the picker index of the stored colour, taking the last match. If no picker colour
        // matches, mColorIndex stays 0, so the first tap moves to index 1.
        for (int i = 0; i < Constants.colors_picker.length; i++) {
            if (getResources().getColor(Constants.colors_picker[i]) == mPlace.getColor()) {
                mColorIndex = i;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
        }

        mName = findViewById(R.id.name);
        mName.setText(mPlace.getName());
        mPassphrase = findViewById(R.id.passphrase);
        mPassphrase.setText(mPlace.getPassphrase());
        // An imported place keeps the network key it was given; it has no pass-phrase to edit.
        mPassphrase.setEnabled(!IMPORTED.equals(mPlace.getPassphrase()));

        mIcon = findViewById(R.id.icon);
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around. For example, with 6 icons, icon 5 goes to 0.
                mPlace.setIconID((mPlace.getIconID() + 1) % Constants.images_picker.length);
                updateIconAndColor();
            }
        });
        mColor = findViewById(R.id.color);
        mColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorIndex = (mColorIndex + 1) % Constants.colors_picker.length;
                mPlace.setColor(getResources().getColor(Constants.colors_picker[mColorIndex]));
                updateIconAndColor();
            }
        });
        updateIconAndColor();
    }

    private void updateIconAndColor() {
        // An out-of-range stored icon id is drawn as icon 0 without changing mPlace; the next tap
        // then advances from the stored value.
        int iconId = mPlace.getIconID() >= 0 && mPlace.getIconID() < Constants.images_picker.length ? mPlace.getIconID() : 0;
        mIcon.setImageDrawable(Utils.getDrawable(this, Constants.images_picker[iconId]));
        mIcon.setColorFilter(mPlace.getColor());
        mColor.setBackgroundColor(mPlace.getColor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The name is trimmed before the empty check, so a name of spaces is rejected. The
            // pass-phrase is used exactly as typed.
            String name = mName.getText().toString().trim();
            String passphrase = mPassphrase.getText().toString();
            if (name.length() == 0) {
                Toast.makeText(this, getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                return true;
            }
            // A disabled imported field still holds "imported", so it passes this check and is
            // saved unchanged.
            if (passphrase.length() == 0) {
                Toast.makeText(this, getString(R.string.invalid_passphrase), Toast.LENGTH_SHORT).show();
                return true;
            }
            mPlace.setName(name);
            mPlace.setPassphrase(passphrase);
            Place saved = mDBManager.createOrUpdatePlace(mPlace);
            // A failed save keeps the screen open with the edits intact.
            if (saved == null) {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return true;
            }
            // The returned place is used from here on, so a newly created place has its stored id
            // before it is recorded as the latest place.
            mPlace = saved;
            Utils.setLatestPlaceIdUsed(this, mPlace.getId());
            App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.PLACE_CHANGED));
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDetailPlaceActivityComponent.builder()
                .appComponent(appComponent)
                .detailPlaceActivityModule(new DetailPlaceActivityModule(this))
                .build()
                .inject(this);
    }
}
