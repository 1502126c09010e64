/*
 * Shows navigation components in a Toolbar: text labels go into components_container, components
 * with an icon go into icons_container, and optional filter dropdown labels are appended after
 * them. Labels are translated through a Translator in coroutines tied to each view, so text
 * appears after the view is added. Each label's key is kept as the view's tag so setTranslator can
 * translate the labels again later. setTitle clears the whole container and forgets both filter
 * views. Once the container holds more than two children, its first child is hidden.
 */
package app.norvator.tv.norvator.tvapi

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.applyComponentId
import app.norvator.tv.norvator.common.applyStyle
import app.norvator.tv.norvator.common.inflate
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.coroutines.scopeFor
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

import kotlinx.android.synthetic.main.top_component_toolbar.view.*
import kotlinx.coroutines.launch

import nl.wellaria.tnd.R

import tv.norvator.norvator_components.FontImageView

class TopComponentToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Taken from the application graph by default and swapped by setTranslator; each translation
     * coroutine reads this property when it runs.
     */
    private var translator: Translator = ExApplication.component.translator()

    private val menuItemContext: ContextThemeWrapper
    private val titleContext: ContextThemeWrapper
    /**
     * Found by name at runtime; getIdentifier returns 0 when no drawable named logo_title exists.
     */
    private val logoTitleId: Int
    /**
     * Decides whether showLogo and showBackIcon resize components_icon or only swap its image.
     */
    private val isLogoTitlePresent: Boolean

    /**
     * Kept so these exact views can be removed later; null means the view is not in
     * components_container.
     */
    private var filterTextView: AppCompatTextView? = null
    private var secondFilterTextView: AppCompatTextView? = null

    init {
        // Themed contexts let views built in code pick up the toolbar's text styles.
        menuItemContext = ContextThemeWrapper(context, R.style.TopComponentTextViewStyle)
        titleContext = ContextThemeWrapper(context, R.style.ToolbarTitleStyle)
        // Inflates into this toolbar the views used below: components_container, components_icon,
        // icons_container and action_icon.
        View.inflate(context, R.layout.top_component_toolbar, this)

        val space = resources.getDimensionPixelSize(R.dimen.space)
        setContentInsetsAbsolute(space, space)
        logoTitleId = resources.getIdentifier("logo_title", "drawable", context.packageName)
        isLogoTitlePresent = logoTitleId != 0
    }

    private fun updateFirstChildVisibility() {
        if (components_container.childCount > 0) {
            // Only index 0 is touched. For example, a nav label plus two filters makes three
            // children, so the label is GONE; removing the second filter leaves two, so it shows
            // again.
            components_container.getChildAt(0).visibility = if (hasExtraChildren()) View.GONE else View.VISIBLE
        }
    }

    fun setIconVisibility(visibility: Int) {
        components_icon.visibility = visibility

        // Only GONE drops the inset; INVISIBLE keeps it because the icon still takes up space.
        val inset = if (visibility != View.GONE) resources.getDimensionPixelSize(R.dimen.space) else 0
        setContentInsetsAbsolute(inset, inset)
    }

    fun setTopComponents(
        currentComponent: NavigationComponent,
        topComponents: List<NavigationComponent>,
        onClick: (NavigationComponent, view: View) -> Unit,
        showArrow: Boolean
    ) {
        // Entries with any other location are logged and skipped.
        topComponents.forEach { navComponent ->
            when (navComponent.location) {
                ComponentLocation.TOP -> addTextComponent(navComponent, onClick)
                ComponentLocation.TOP_RIGHT -> addIconComponent(navComponent, onClick)
                else -> Log.e(TopComponentToolbar::class.simpleName, "Received unsupported location ${navComponent.location}")
            }
        }
        // The container is not cleared first, so the fallback label for currentComponent appears
        // only if it is still empty, counting children from earlier calls.
        components_container
            .takeIf { it.childCount == 0 }
            ?.let { addTextComponent(currentComponent, onClick, showArrow) }
    }

    fun setTitle(titleKey: String) {
        scopeFor(this).launch {
            // Assigning title goes through the CharSequence override, which rebuilds the
            // container.
            title = translator.translate(titleKey)
        }
    }

    override fun setTitle(titleResId: Int) {
        title = context.getString(titleResId)
    }

    /**
     * This replaces every child of components_container, filter views included, with a single
     * ellipsized title view; a filter set later is made anew.
     */
    override fun setTitle(title: CharSequence?) {
        components_container.removeAllViews()
        filterTextView = null
        secondFilterTextView = null
        val textView = AppCompatTextView(titleContext)
        textView.text = title
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // Only the title view gets this spaceDouble left margin; component labels get none.
        params.leftMargin = textView.context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.layoutParams = params
        applyStyle(textView, R.style.ToolbarTitleStyle)
        components_container.addView(textView)
    }

    fun setIconClickListener(onClickListener: View.OnClickListener) {
        components_icon.setOnClickListener(onClickListener)
    }

    fun showLogo() {
        // With logo_title present, the icon shows it at width 0 and smallIconSize height, and the
        // container is hidden.
        if (isLogoTitlePresent) {
            components_icon.apply {
                setImageResource(logoTitleId)
                scaleType = ImageView.ScaleType.FIT_START
            }
            val layoutParams = components_icon.layoutParams
            layoutParams.width = 0
            layoutParams.height = components_icon.context.resources.getDimensionPixelSize(R.dimen.smallIconSize)
            components_icon.layoutParams = layoutParams
            components_container?.isVisible = false
        } else {
            // Without logo_title, only the image changes, chosen by dark mode, and the icon's size
            // and the container stay as they are.
            components_icon.setImageResource(
                    if (DisplayUtils.isDarkMode(context)) R.drawable.logo_white else R.drawable.ic_stat_notification
            )
        }
    }

    fun showBackIcon() {
        components_icon.setImageResource(R.drawable.ic_action_back_24dp)

        // Resizing back to mainIconSize undoes showLogo's sizing and happens only when logo_title
        // exists; the container is shown again in both cases.
        val imageView = components_icon.takeIf { isLogoTitlePresent }
        imageView?.apply {
            scaleType = ImageView.ScaleType.CENTER
            val layoutParams = this.layoutParams
            val size = context.resources.getDimensionPixelSize(R.dimen.mainIconSize)
            layoutParams.height = size
            layoutParams.width = size
            this.layoutParams = layoutParams
        }
        components_container.isVisible = true
    }

    fun setFilterIconClickListener(onClickListener: View.OnClickListener) {
        action_icon.setOnClickListener(onClickListener)
    }

    fun updateFilterText(currentDayFilterComponent: FilterComponent) {
        scopeFor(this).launch {
            // Does nothing when no second filter view exists; otherwise falls back to the
            // component title, or an empty string.
            secondFilterTextView?.text = translator.translate(
                    currentDayFilterComponent.label,
                    default = { currentDayFilterComponent.title.orEmpty() })
        }
    }

    fun clearSecondFilterView() {
        secondFilterTextView?.also {
            components_container.removeView(it)
            secondFilterTextView = null
            // Removing the second filter can bring the count back to two, so the first child's
            // visibility is checked again.
            updateFirstChildVisibility()
        }
    }

    private fun clearFilterView() {
        // The second filter is removed first; removing the first filter alone does not recheck the
        // first child's visibility.
        clearSecondFilterView()
        filterTextView?.also {
            components_container.removeView(it)
            filterTextView = null
        }
    }

    fun setFilter(currentFilterComponent: FilterComponent, onClick: (FilterComponent) -> Unit) {
        // Both filters are dropped before the new one is appended, so it ends up after the nav
        // labels and no second filter remains.
        clearFilterView()
        filterTextView = createFilterView(currentFilterComponent, onClick)
    }

    fun setSecondFilter(currentDayFilterComponent: FilterComponent, onClick: (FilterComponent) -> Unit) {
        secondFilterTextView?.also {
            // When the view already exists, only its text is updated and the new onClick is not
            // attached; the old listener stays.
            updateFilterText(currentDayFilterComponent)
        } ?: run {
            secondFilterTextView = createFilterView(currentDayFilterComponent, onClick)
            updateFirstChildVisibility()
        }
    }

    private fun createFilterView(
            currentFilterComponent: FilterComponent,
            listener: ((FilterComponent) -> Unit)?
    ): AppCompatTextView {
        val textView = AppCompatTextView(menuItemContext)
        applyTextLayout(textView, true)
        addDropdownArrow(textView)
        // Scoped to the text view itself. Filter views get no tag, so setTranslator does not
        // translate them again.
        scopeFor(textView).launch {
            textView.text = translator.translate(currentFilterComponent.label, default = { currentFilterComponent.title.orEmpty() })
        }
        textView.setOnClickListener { listener?.invoke(currentFilterComponent) }
        applyStyle(textView, R.style.TextAppearance_Norvator_MenuToolbar)

        components_container.addView(textView)
        return textView
    }

    fun showActionIcon() {
        action_icon.visibility = View.VISIBLE
        action_icon.setFontIcon("e948")
    }

    private fun addIconComponent(component: NavigationComponent, itemClickListener: ((NavigationComponent, View) -> Unit)?) {
        // Components without an icon add nothing.
        component.icon?.let { icon ->
            val componentIcon = this.inflate(R.layout.clickable_font_image_view) as FontImageView
            componentIcon.setFontIcon(icon)
            componentIcon.setOnClickListener { itemClickListener?.invoke(component, componentIcon) }
            icons_container.addView(componentIcon)
        } ?: return
    }

    private fun addTextComponent(
            component: NavigationComponent,
            itemClickListener: ((NavigationComponent, View) -> Unit)? = null,
            showArrow: Boolean = false
    ) {
        val textView = AppCompatTextView(menuItemContext)
        applyTextLayout(textView, false)
        applyComponentId(textView, component.id)
        // The tag holds the label key, which setTranslator reads to translate this label again.
        textView.tag = component.label
        scopeFor(textView).launch {
            // Falls back to component.title when the label has no translation.
            textView.text = translator.translate(component.label, default = { component.title })
        }
        if (showArrow) {
            addDropdownArrow(textView)
        }
        textView.setOnClickListener { itemClickListener?.invoke(component, textView) }
        applyStyle(textView, R.style.TextAppearance_Norvator_MenuToolbar)

        components_container.addView(textView)
    }

    private fun addDropdownArrow(textView: TextView) {
        val arrow = VectorDrawableCompat.create(textView.resources, R.drawable.ic_filter_arrow_down, null)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
    }

    private fun applyTextLayout(textView: TextView, ellipsize: Boolean) {
        // MATCH_PARENT height makes each label fill the container's height.
        textView.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        if (ellipsize) {
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    fun hasExtraChildren(): Boolean {
        // More than two children counts as extra, for example a nav label plus both filter views.
        return components_container.childCount > 2
    }

    fun setTranslator(translator: Translator) {
        // Replaced before the coroutine starts, so translations launched afterwards also use the
        // new translator.
        this.translator = translator
        scopeFor(this).launch {
            components_container.children.forEach {
                // Only tagged TextViews from addTextComponent match; the title view and filter
                // views have no tag. No default is passed here, unlike at creation.
                if (it is TextView && it.tag is String) {
                    val label = it.tag as String
                    it.text = translator.translate(label)
                }
            }
        }
    }
}
