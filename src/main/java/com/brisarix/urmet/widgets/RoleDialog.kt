/*
 * Modal dialog that lets the user pick a role, manager or custom, and passes the choice to a
 * listener when OK is pressed.
 */
package com.brisarix.urmet.widgets

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.RadioGroup

import com.galnorex.ble.R
import com.brisarix.utils.Constants

class RoleDialog(context: Context) : Dialog(context, R.style.NoTitleDialog) {

    /**
     * Starts as ROLE_CUSTOM, so pressing OK without touching the radio group reports custom.
     */
    private var currentRole = Constants.ROLE_CUSTOM

    var onRoleResultListener: OnRoleResultListener? = null

    init {
        setContentView(R.layout.dialog_role)
        setCancelable(false)

        findViewById<RadioGroup>(com.calterex.csrmeshdemo2.R.id.rg_role).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_manager -> { //默认为Custom
                    currentRole = Constants.ROLE_MANAGER
                }
                R.id.rb_custom->{
                    currentRole = Constants.ROLE_CUSTOM
                }
            }
        }

        // The dialog is not cancelable, so OK is the only way to close it; the listener is
        // optional, and the dialog closes even when no listener is set.
        findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btnOk).setOnClickListener {
            onRoleResultListener?.onRoleResult(currentRole)
            dismiss()
        }
    }
}
