/*
 * Opens a dialog of the gender string array when the field is clicked, writes the chosen label
 * into the activity's gender field and clears that field's error.
 */
package com.dalnobex.event.ui.profile.edit

import android.support.v7.app.AlertDialog
import android.view.View

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyAppCompatEditText
import com.dalnobex.event.utils.ControlUtil

internal class GenderClickListener(
        private val text: MyAppCompatEditText,
        private val activity: EditProfileActivity
)
    : View.OnClickListener {

    override fun onClick(view: View) {
        // The same array backs the dialog items and the lookup by index i, so a tapped position
        // maps straight to its label.
        val genderList = text.resources.getStringArray(R.array.gender)
        val builder = AlertDialog.Builder(activity)
                .setTitle("Select a gender")
                .setItems(genderList) { _, i ->
                    activity.editGender.setText(genderList[i])
                    // Passing null removes any earlier validation message once a value is picked.
                    ControlUtil.getInstance().setEditError(activity.editGender, null)
                }
        val alertDialog = builder.create()
        alertDialog.show()
    }
}
