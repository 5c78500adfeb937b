/*
 * Base activity that, during onCreate, calls App.get with itself and then passes the
 * application-wide AppComponent to the subclass's initializeInjector. Subclasses call
 * super.onCreate first, so their fields are injected before the rest of their own onCreate runs.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

public abstract class DaggerAppCompatActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        App.get(this);
        initializeInjector(App.getAppComponent());

    }

    protected abstract void initializeInjector(AppComponent appComponent);

}
