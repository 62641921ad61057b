/*
 * Shows an alert that explains a missing permission and offers either to open this app's system
 * details settings or to cancel.
 */
package com.cmcm.cmgame.util

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.cmcm.cmgame.R

object PermissionDialogs {

    @JvmStatic
    fun showLackedPermissionDialog(context: Context, lackedPermission: List<String>) {
        if (lackedPermission.isEmpty()) {
            return
        }
        val message: CharSequence?
        if (lackedPermission.contains(Manifest.permission.READ_PHONE_STATE)) {
            message = context.resources.getString(R.string.lacked_imei_permission_tips)
        } else if (lackedPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = context.resources.getString(R.string.lacked_storage_permission_tips)
        } else {
            message = null
        }
        // This also returns early if the chosen resource string is empty.
        if (message.isNullOrEmpty()) {
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.go_to_detail_settings,
            DialogInterface.OnClickListener { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI opens the settings screen on this app's own detail page rather
                // than the general app list.
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
            })
        builder.setNegativeButton(android.R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
        builder.show()
    }
}
