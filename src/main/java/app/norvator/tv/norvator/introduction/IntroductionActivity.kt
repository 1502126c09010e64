/*
 * Shows an onboarding pager whose pages come from three parallel resource arrays, followed by an
 * extra blank page whose selection closes the screen. onCreate must call loadIntroductions first,
 * because the adapter and the row of dots both depend on the filled list and on dotCount. Page
 * selections pass through mPageChangeListener into updateControls, which keeps currentPosition,
 * the button labels and the highlighted dot in step. On every start, location permission is
 * requested if it is still needed, and a grant registers the FCM token.
 */
package app.norvator.tv.norvator.introduction

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.FcmHelper
import app.norvator.tv.norvator.model.Introduction
import app.norvator.tv.norvator.tracking.screen.TrackedScreen

import kotlinx.android.synthetic.main.introduction_activity.*

import nl.wellaria.tnd.R

class IntroductionActivity : AppCompatActivity(), TrackedScreen {

    /**
     * The adapter has one more page than there are introductions, so selecting index dotCount
     * means the blank trailing page. For example, three introductions give pages 0 to 3, and
     * selecting page 3 finishes the activity.
     */
    private val mPageChangeListener: ViewPager.OnPageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            if (position == dotCount) {
                finishWithoutTransition()
            } else {
                ExApplication.agamaSessionManager?.tracker()?.trackPageSelected(position)
                updateControls(position)
            }
        }
    }
    private val introductions: MutableList<Introduction> = ArrayList()
    /**
     * Stays 3 until loadIntroductions sets it to the title count. If loading stops early, it stays
     * 3.
     */
    private var dotCount: Int = 3
    /**
     * Mirrors the selected page. The left button reads it to choose between skipping and going
     * back.
     */
    private var currentPosition: Int = 0

    override fun getPageName() = "introduction_page"

    /**
     * Passing 0, 0 to overridePendingTransition right after finish suppresses the exit animation.
     */
    private fun finishWithoutTransition() {
        finish()
        //disable animation
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.introduction_activity)

        loadIntroductions()
        setupViewPager()
        setupButtons()
    }

    private fun requestLocationPermission() {
        // Asks only if the permission is missing, the component says location is required, and the
        // API level is 23 or higher, where runtime permissions exist.
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && ExApplication.component.isLocationRequired && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            Log.w(TAG, "Camera permission is not granted. Requesting permission")
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), HANDLE_LOCATION_PERM)
        }
    }

    private fun setupButtons() {
        currentPosition = 0
        // On the first page this button skips (tracked) and closes the screen. On any other page
        // it animates back one page.
        left_button.setOnClickListener {
            if (currentPosition == 0){
                ExApplication.agamaSessionManager?.tracker()?.trackSkip()
                finishWithoutTransition()
            } else
                pager.setCurrentItem(pager.currentItem - 1, true)
        }

        // Moving past the last real page lands on the blank page, which the page listener turns
        // into finish. This is how Done closes the screen.
        right_button.setOnClickListener {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }

        // Sets the labels and dots for page 0 so the controls match the first page from the start.
        updateControls(0)
    }

    private fun loadIntroductions() {
        val res = resources
        var titles: TypedArray? = null
        var descriptions: TypedArray? = null
        var images: TypedArray? = null

        // The three arrays are read in parallel by index. The finally block recycles each one that
        // was obtained, including after an early return or a missing resource.
        try {
            titles = res.obtainTypedArray(R.array.titles)
            descriptions = res.obtainTypedArray(R.array.descriptions)
            images = res.obtainTypedArray(R.array.images)

            val titleCount = titles!!.length()
            val descriptionCount = descriptions!!.length()
            val imageCount = images!!.length()

            // If the lengths differ, loading stops, introductions stays empty and dotCount keeps
            // its previous value.
            if (titleCount != descriptionCount || descriptionCount != imageCount)
                return

            for (i in 0 until titles.length()) {
                // A null title or description becomes an empty string. Each image entry is a
                // drawable name resolved through getIdentifier, which gives 0 for an unknown name.
                introductions.add(Introduction(
                        titles.getString(i) ?: "",
                        descriptions.getString(i) ?: "",
                        res.getIdentifier(images.getString(i), "drawable", packageName)
                ))
            }

            dotCount = titleCount
        } catch (e: Resources.NotFoundException) {
            // A missing array is only logged, and introductions stays empty.
            e.printStackTrace()
        } finally {
            titles?.recycle()
            descriptions?.recycle()
            images?.recycle()
        }
    }

    private fun setupViewPager() {
        // The adapter holds the introductions list, so the list must already be filled when this
        // runs.
        val adapter = IntroductionPagerAdapter(supportFragmentManager, introductions)
        pager.adapter = adapter

        pager.addOnPageChangeListener(mPageChangeListener)
        pager.setPageTransformer(true, createPageTransformer())

        pager.setCurrentItem(0)
        // Inflating with attachToRoot true appends each dot to dot_container, so the new view is
        // child i. Only the first dot starts out selected.
        for (i in 0 until dotCount) {
            LayoutInflater.from(this).inflate(R.layout.dot_tutorial_layout, dot_container, true)
            val currentView = (dot_container.getChildAt(i) as AppCompatImageView)
            when(i) {
                0 -> currentView.setImageResource(R.drawable.introduction_dot_sel)
                else -> currentView.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    private fun createPageTransformer(): ParallaxPageTransformer {
        val transformer = ParallaxPageTransformer()

        // Only intro_text moves. With effect 1.5 on a 900 px page at position 0.5, it shifts 0.5 ×
        // 900 / 1.5 = 300 px.
        transformer.addParallaxInfo(ParallaxInfo(R.id.intro_text, 1.5f))

        return transformer
    }

    /**
     * Back behaves like skip: it is tracked, and the screen closes without animation.
     */
    override fun onBackPressed() {
        ExApplication.agamaSessionManager?.tracker()?.trackSkip()
        finishWithoutTransition()
    }

    override fun onStart() {
        super.onStart()
        requestLocationPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != HANDLE_LOCATION_PERM) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // An empty grantResults means the request was cancelled. Only a grant leads to token
        // registration.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "LOCATION permission granted")
            FcmHelper.registerToken(this)
        }
    }

    private fun updateControls(position: Int) {
        currentPosition = position
        // The right button reads done on the last real page. For example, with dotCount 3,
        // position 2 shows done.
        val lastDotIndex = dotCount - 1
        left_button.text = if (currentPosition == 0) getString(R.string.skip) else getString(R.string.back)
        right_button.text = if (currentPosition == lastDotIndex) getString(R.string.done) else getString(R.string.next)

        // Each dot whose index equals currentPosition gets the selected image, and every other dot
        // gets the unselected one.
        dot_container.children.forEachIndexed { index, view ->
            val currentView = (view as AppCompatImageView)
            when (index) {
                currentPosition -> currentView.setImageResource(R.drawable.introduction_dot_sel)
                else -> currentView.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    /**
     * Shifts the registered child views of each page horizontally as the ViewPager scrolls.
     */
    private inner class ParallaxPageTransformer : ViewPager.PageTransformer {

        private val mViewsToParallax = ArrayList<ParallaxInfo>()

        fun addParallaxInfo(viewInfo: ParallaxInfo) {
            mViewsToParallax.add(viewInfo)
        }

        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width

            // Positions up to 1 include the visible page and the pages to its left. Pages lying
            // further right are left untouched.
            if (position <= 1) {
                for (info in mViewsToParallax) {
                    applyParallax(view, position, pageWidth, info)
                }
            }
        }

        private fun applyParallax(view: View, position: Float, pageWidth: Int, info: ParallaxInfo) {
            if (!info.hasParallax() || view.findViewById<View>(info.getResource()) == null)
                return

            val targetView = view.findViewById<View>(info.getResource())

            if (info.isParallaxDisabled() || targetView == null)
                return

            targetView.translationX = position * (pageWidth / info.getParallaxEffect())
        }
    }

    /**
     * Pairs a child view id with a divisor for the page width. A resource of -1 or an effect of 0
     * makes hasParallax false, so applyParallax skips that view.
     */
    class ParallaxInfo(resource: Int, parallaxEffect: Float) {

        private var resource = -1
        private var parallaxEffect = 1.0f

        init {
            this.resource = resource
            this.parallaxEffect = parallaxEffect
        }

        fun getParallaxEffect(): Float {
            return parallaxEffect
        }

        fun getResource(): Int {
            return resource
        }

        fun isParallaxDisabled(): Boolean {
            // Parallax counts as disabled only when the effect equals this exact constant.
            return parallaxEffect == -101.1986f
        }

        fun hasParallax(): Boolean {
            return parallaxEffect != 0f && resource != -1
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment is resumed. The count
     * adds one trailing IntroductionFragment that has no arguments.
     */
    private class IntroductionPagerAdapter constructor(
            fm: FragmentManager,
            private val mData: List<Introduction>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return mData.size + 1
        }

        override fun getItem(position: Int): Fragment {
            return if ((position + 1) == count) {
                IntroductionFragment()
            } else {
                val args = Bundle()
                // The Introduction goes into the arguments as Serializable, so it has to be
                // serializable.
                args.putSerializable(IntroductionFragment.EXTRA_INTRODUCTION, mData[position])

                val fragment = IntroductionFragment()
                fragment.arguments = args

                fragment
            }
        }
    }

    companion object {
        /**
         * onRequestPermissionsResult matches this request code; any other code is passed on to
         * super.
         */
        private const val HANDLE_LOCATION_PERM = 111
        private const val TAG = "IntroductionActivity"
    }
}
