/*
 * Shows an OK/Cancel alert built from the caller's icon, texts, listeners and cancel flag, and a
 * title-less loading dialog around a caller's view. The loading dialog lives in one shared static
 * field, so dismissLoadingDialog closes it from any caller and showing a new one replaces the old.
 */
package com.zennetro.library.ui.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.Window

class MKRDialogUtil {
    companion object {
        /**
         * Only one loading dialog is kept; showing another first dismisses the one on screen.
         */
        private var loadingDialog: Dialog? = null

        fun showOKCancelDialog(context: Context, iconId: Int, title: String, message: String,
                               okListener: DialogInterface.OnClickListener,
                               cancelListener: DialogInterface.OnClickListener,
                               isCancelable: Boolean) {
            AlertDialog.Builder(context)
                    .setIcon(iconId)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, okListener)
                    .setNegativeButton(android.R.string.cancel, cancelListener)
                    .setCancelable(isCancelable)
                    .show()
        }

        fun showLoadingDialog(context: Context, view: View) {
            dismissLoadingDialog()
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            // Not cancelable, so back presses and outside taps don't close it.
            dialog.setCancelable(false)
            dialog.show()
            loadingDialog = dialog
        }

        fun dismissLoadingDialog() {
            val dialog = loadingDialog
            // The field is cleared before dismiss, so calling this twice, or with nothing shown,
            // does nothing more.
            loadingDialog = null
            dialog?.dismiss()
        }
    }
}
