package app.norvator.tv.norvator.login.login_types.sms.activities

import android.content.DialogInterface

/**
 * Simple listener to dismiss an AlertDialog. The private constructor makes callers share the one
 * instance.
 */
internal class DismissDialogListener private constructor() : DialogInterface.OnClickListener {
    companion object {
        /**
         * The listener holds no state, so one shared instance serves every dialog.
         */
        private val INSTANCE = DismissDialogListener()
        fun instance(): DismissDialogListener = INSTANCE
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
