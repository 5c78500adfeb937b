/*
 * Callbacks for the text, up and down buttons of a temperature control.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface TemperatureControllerInterface {

    void buttonTextClicked();

    void buttonUpClicked();

    void buttonDownClicked();

}
