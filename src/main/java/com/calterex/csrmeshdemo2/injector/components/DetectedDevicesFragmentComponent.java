/*
 * Dagger graph for DetectedDevicesFragment, built on DetectedDevicesFragmentModule and
 * AppComponent; DaggerDetectedDevicesFragmentComponent implements it.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetectedDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.DetectedDevicesFragment;

import dagger.Component;

/**
 * Dagger component with Detected Device Module
 */
@Component(dependencies = AppComponent.class, modules = DetectedDevicesFragmentModule.class)
public interface  DetectedDevicesFragmentComponent{
    /**
     * Its shown implementation returns the given fragment as is.
     */
    DetectedDevicesFragment inject(DetectedDevicesFragment detectedDevicesFragment);
}
