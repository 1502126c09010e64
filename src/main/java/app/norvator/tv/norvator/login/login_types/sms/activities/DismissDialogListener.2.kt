package app.norvator.tv.norvator.login.login_types.sms.activities

import android.content.DialogInterface

/**
 * A stateless listener that only dismisses the dialog. The private constructor makes callers share
 * the one instance.
 */
internal class DismissDialogListener private constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    companion object {

       val instance = DismissDialogListener()
    }
}
