/*
 * Builds plain vertical layouts in code for dialog content: a question with one button per answer,
 * which feeds an RxJava emitter, and a title over a message. Padding is given in raw pixels, not
 * density-independent units, so it looks smaller on denser screens.
 */
package app.norvator.tv.norvator.common

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.ObservableEmitter

/**
 * Content views of the app's dialogs.
 */
object DialogViews {

    /**
     * The question of [options] with a button for each answer; a tap emits the answer's value,
     * completes and dismisses [dialog].
     */
    fun <T> choiceView(inflater: LayoutInflater, dialog: Dialog, options: ChoiceOptions<T>, emitter: ObservableEmitter<T>): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
            addView(TextView(context).apply { text = options.description })
            // Buttons follow the order of options.choices; with no choices only the question
            // shows.
            options.choices.forEach { (label, value) ->
                addView(Button(context).apply {
                    text = label
                    setOnClickListener {
                        // onNext comes before onComplete so the subscriber receives the value;
                        // once completed, the emitter drops any later value.
                        emitter.onNext(value)
                        emitter.onComplete()
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    /**
     * Generates a Java overload without centered, which then defaults to false.
     */
    @JvmOverloads
    fun messageView(context: Context, title: String, message: CharSequence, centered: Boolean = false): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
            addView(TextView(context).apply { text = title })
            addView(TextView(context).apply {
                text = message
                // Only the message is centred; the title keeps the default alignment.
                if (centered) textAlignment = View.TEXT_ALIGNMENT_CENTER
            })
        }
}
