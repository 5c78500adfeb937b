/*
 * Base adapter that lets subclasses inject their dependencies on demand: initDagger fetches the
 * application-wide component from App and hands it to the subclass's initializeInjector; the
 * context argument is not used.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

/**
 * Abstract class to encapsulate dagger functionality for common code
 */

public abstract class DaggerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public void initDagger(Context context) {
		initializeInjector(App.getAppComponent());
	}

	protected abstract void initializeInjector(AppComponent appComponent);

}
