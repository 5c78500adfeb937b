/*
 * Callback that receives the role picked in RoleDialog when it closes.
 */
package com.brisarix.urmet.widgets

interface OnRoleResultListener {


    fun onRoleResult(role: Int)
}
