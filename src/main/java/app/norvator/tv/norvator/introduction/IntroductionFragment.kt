/*
 * Shows one introduction page from the fragment's layout, filling title, text and image from an
 * Introduction passed serialized in the arguments under EXTRA_INTRODUCTION.
 */
package app.norvator.tv.norvator.introduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.Introduction
import nl.wellaria.tnd.R

/**
 * One page of the introduction; a page without one ("extra_introduction") stays empty.
 */
class IntroductionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.introduction_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments, or a value that is not an Introduction, leave the inflated layout as
        // it is.
        val introduction = arguments?.getSerializable(EXTRA_INTRODUCTION) as? Introduction ?: return
        view.findViewById<TextView>(R.id.intro_title).text = introduction.title
        view.findViewById<TextView>(R.id.intro_text).text = introduction.text
        // A background of 0 is no resource id, so the image keeps whatever the layout gives it.
        if (introduction.background != 0) view.findViewById<ImageView>(R.id.intro_image).setImageResource(introduction.background)
    }

    companion object {
        const val EXTRA_INTRODUCTION = "extra_introduction"
    }
}
