package com.calterex.csrmeshdemo2;

/**
 * Build flags of this build of the app, written by hand in the form the Android build tools
 * generate (no such tool runs here). Each flag switches a feature of the galnorex screens.
 */
public final class BuildConfig {
  /** true hides the firmware update row of Settings (and its handling). */
  public static final boolean isHideUpgrade = false;
  /**
   * true adds the "upload log" and local OTA test rows to Settings (debug builds): a run is a debug
   * build when started with the system property app.debugBuild=true.
   */
  public static final boolean isShowLog = Boolean.getBoolean("app.debugBuild");
  /** true shows the privacy consent dialog on registration (store build that requires it). */
  public static final boolean isTencentVersion = false;
  /** true shows the schedule check and debug controls on the device edit page (debug builds). */
  public static final boolean isEditDeviceShowCheckSchedule = Boolean.getBoolean("app.debugBuild");
}
