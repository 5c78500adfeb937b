/*
 * Edits the building, riser, floor and apartment values kept in the default SharedPreferences
 * under talk.* keys. onCreate fills the four fields from the stored strings and uses 0 for any key
 * that is missing. onSave writes the fields back and then passes the activity to talk.setConfig.
 */
package com.brisarix.activity

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixdavo.v700.talk
import com.galnorex.ble.R

class LiftControlActivity : Activity() {
    lateinit var spf:SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lift_control)


        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.img_head_left_wall).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.img_head_left_wall).visibility = View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tex_theme).text = getString(R.string.lift_control)

        // The riser field is stored as talk.unit and the apartment field as talk.family.
        spf = PreferenceManager.getDefaultSharedPreferences(this)
        val building = spf.getString("talk.building", "0")
        val unit = spf.getString("talk.unit", "0")
        val floor = spf.getString("talk.floor", "0")
        val family = spf.getString("talk.family", "0")

        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_building).setText(building.toString())
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_riser).setText(unit.toString())
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_floor).setText(floor.toString())
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_apartment).setText(family.toString())
    }

    fun onSave(v: View) {
        val b = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_building).text.toString()
        val u = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_riser).text.toString()
        val f = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_floor).text.toString()
        val a = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.lift_apartment).text.toString()

        // A blank field is saved as 0, the same default used when reading.
        val b1 = if (b.isEmpty()) "0" else b
        val u1 = if (u.isEmpty()) "0" else u
        val f1 = if (f.isEmpty()) "0" else f
        val a1 = if (a.isEmpty()) "0" else a

        val ed = spf.edit()
        ed.putString("talk.building", b1)
        ed.putString("talk.unit", u1)
        ed.putString("talk.floor", f1)
        ed.putString("talk.family", a1)
        // apply changes the in-memory preferences at once and writes to disk in the background. So
        // if setConfig below reads these preferences, it already sees the new values.
        ed.apply()

        talk.setConfig(this)
    }
}
