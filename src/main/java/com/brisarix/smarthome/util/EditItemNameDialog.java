/*
 * Shows an AlertDialog prefilled with a current name and passes a confirmed, non-blank name to an
 * EditNameCallbackInterface; the input view is inflated once in the constructor and used by
 * showEditDialog.
 */
package com.brisarix.smarthome.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.galnorex.ble.R;

public class EditItemNameDialog {
	private EditNameCallbackInterface callBack = null;
	private Activity parentActivity = null;
	private String oldName = null;
	private View inputView = null;
	private EditText inputEdit = null;

	public EditItemNameDialog(EditNameCallbackInterface callBack,Activity parent,String oldName) {
		this.callBack = callBack;
		parentActivity = parent;
		this.oldName = oldName;
		inputView = parentActivity.getLayoutInflater().inflate(
				R.layout.alertdialog_singleline_input_layout, null);
		inputEdit = (EditText) inputView
				.findViewById(R.id.input_content_edit);
	}
	
	public void showEditDialog(){
		// Each show starts from oldName, not from text left by an earlier edit.
		inputEdit.setText(oldName);
		AlertDialog alertDialog = new AlertDialog.Builder(parentActivity)
				.setView(inputView)
				.setTitle(R.string.modify_name)
				.setMessage(R.string.pls_input_new_name)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String name = inputEdit.getText()
										.toString();
								// AlertDialog closes after any button click, so a blank or
								// whitespace-only entry closes without calling onEditFinished; a
								// non-blank name is passed untrimmed.
								if (name != null && name.trim().length() > 0) {
									callBack.onEditFinished(name);
									dialog.dismiss();
								}
							}
						})
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
                                dialog.dismiss();								
							}
						}).create();
		// A touch outside does not close the dialog, but the back key still can, since it stays
		// cancelable.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		
	}

}
