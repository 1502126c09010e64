/*
 * Shows a static help page about the scanner: a toolbar with up navigation and a description
 * string filled in with the app name.
 */
package app.norvator.tv.norvator.login.qr

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.tracking.screen.TrackedScreen

import nl.wellaria.tnd.R

class ScannerInformationActivity : AppCompatActivity(), TrackedScreen {

    /**
     * Uses the layout's toolbar as the action bar, with an up button and title, and paints the
     * toolbar container with the background color; the content view must be set first.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle(R.string.scanner_information_title)
        findViewById<View>(ViewIds.toolbarContainer).setBackgroundColor(ContextCompat.getColor(this,
            R.color.background
        ))
    }

    /**
     * The compat delegate is created first; the layout must be set before setupToolbar, which
     * looks up the toolbar views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scanner_information_layout)
        setupToolbar()

        // The scanner_information string takes the app name as its format argument.
        findViewById<TextView>(R.id.description)
            .text = getString(R.string.scanner_information, getString(R.string.app_name))
    }

    /**
     * Name reported for screen tracking.
     */
    override fun getPageName(): String {
        return "scanner_information_page"
    }
}
