package app.norvator.tv.norvator.login

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Lists the login types by their labels, for the chooser dialog.
 */
class LoginTypeListAdapter(context: Context, layout: Int, types: List<LoginType>, val router: LoginRouter) :
    ArrayAdapter<LoginType>(context, layout, types)
