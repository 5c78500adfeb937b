/*
 * Receives the read and parse failures that Country.getAll catches while loading the list.
 */
package com.galnorex.mesh.view.countrypicker;

import java.io.IOException;

import org.json.JSONException;

public abstract class ExceptionCallback {
    public abstract void onIOException(IOException e);

    public abstract void onJSONException(JSONException e);
}
