/*
 * EditItemNameDialog calls it with the name the user confirmed, never blank.
 */
package com.brisarix.smarthome.util;

public interface EditNameCallbackInterface {
	public void onEditFinished(String newName);
}
