/*
 * Static helpers kept in a companion object: a cached bitmap that falls back to the launcher icon,
 * two-digit number formatting, and a loading dialog. The dialog view is inflated from a progress
 * layout and shown or dismissed through MKRDialogUtil, and any failure there is logged rather than
 * thrown.
 */
package com.fenvator.apkextractor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.widget.TextView
import com.fenvator.apkextractor.AppApplication
import com.fenvator.apkextractor.R
import com.zennetro.library.ui.utils.MKRDialogUtil

internal class Utils {
    companion object {
        private const val TAG = "SampleStudio.ApkExtractor.Utils"
        /**
         * One bitmap shared by all callers; setBitmap may store null, and getBitmap then decodes
         * the icon.
         */
        private var bitmap: Bitmap? = null

        fun setBitmap(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }

        // Falls back to the launcher icon when no usable bitmap is set
        fun getBitmap(): Bitmap? {
            if (bitmap != null) {
                if (bitmap!!.isRecycled) {
                    this.bitmap = BitmapFactory.decodeResource(AppApplication.appApplication.resources,
                            R.mipmap.ic_launcher)
                }
            } else {
                this.bitmap = BitmapFactory.decodeResource(AppApplication.appApplication.resources,
                        R.mipmap.ic_launcher)
            }
            // The decoded icon is kept, so later calls reuse it until setBitmap replaces it.
            return bitmap
        }

        /**
         * Pads the magnitude to at least two digits and keeps the sign: 7 gives "07", -3 gives
         * "-03", -12 gives "-12" and 42 gives "42".
         */
        fun getTwoDigitNumber(number: Int): String {
            if (number < -9)
                return "-" + Math.abs(number)
            else if (number < 0)
                return "-0" + Math.abs(number)
            else if (number > 9)
                return Math.abs(number).toString()
            else
                return "0" + Math.abs(number)
        }

        fun showLoadingDialog(context: Context) {
            Tracer.debug(TAG, "showLoadingDialog : ")
            // Delegates to the two-argument version with no message text.
            showLoadingDialog(context, "")

        }

        fun showLoadingDialog(context: Context,message:String) {
            Tracer.debug(TAG, "showLoadingDialog : ")
            try {

                val layoutInflater = context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // Inflated without a parent, because the view is handed to MKRDialogUtil as the
                // dialog content.
                val view = layoutInflater.inflate(R.layout.dialog_progress, null)
                val textView = view
                        .findViewById<TextView>(R.id.dialog_progress_textView);
                textView.setText(message)
                MKRDialogUtil.showLoadingDialog(context, view);

            } catch (e: Exception) {
                Tracer.error(TAG, "showLoadingDialog: " + e.message)
                // A failure while building or showing the dialog is logged and followed by a
                // dismiss call.
                dismissLoadingDialog()

            }

        }

        fun dismissLoadingDialog() {
            Tracer.debug(TAG, "dismissLoadingDialog : ")
            // Exceptions from dismissal are logged and not rethrown to the caller.
            try {
                MKRDialogUtil.dismissLoadingDialog();
            } catch (e: Exception) {
                Tracer.error(TAG, "dismissLoadingDialog: " + e.message)
            }

        }

    }
}
