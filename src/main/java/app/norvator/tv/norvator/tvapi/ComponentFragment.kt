package app.norvator.tv.norvator.tvapi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity
import kotlinx.coroutines.launch

/**
 * One page of the home screen: the assets of its navigation entry, from the TV API server; a tap
 * opens an asset's details. The guide's entry opens the guide screen.
 */
class ComponentFragment : Fragment() {

    val navigationComponent: NavigationComponent?
        get() = arguments?.getParcelable(ARG_COMPONENT)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = RecyclerView(context).apply {
            id = View.generateViewId()
            layoutManager = LinearLayoutManager(context)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = navigationComponent?.let { it.label ?: it.title }.orEmpty()
                setPadding(32, 32, 32, 16)
            })
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The guide is a screen of its own
        if (navigationComponent?.mainComponent is GuideComponent) {
            startActivity(Intent(requireContext(), SlotMachineGuideActivity::class.java))
            return
        }
        val list = (view as ViewGroup).getChildAt(1) as RecyclerView
        val query = navigationComponent?.mainComponent?.let(::queryOf) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val result = ExApplication.dataProvider.tvApi().getAssets(query, null)
            if (result is SuccessResult) list.adapter = AssetTitlesAdapter(result.data.assets)
        }
    }

    private class AssetTitlesAdapter(private val assets: List<ShortAsset>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = assets[position].title
            holder.itemView.setOnClickListener {
                it.context.startActivity(Intent(it.context, TvApiDetailsActivity::class.java).putExtra("key_short_asset", assets[position]))
            }
        }

        override fun getItemCount() = assets.size
    }

    companion object {
        const val ARG_COMPONENT = "current_navigation_component"

        /** The asset query a page shows, from its component's parameters. */
        fun queryOf(component: UiNavigation): String? = when (component) {
            is DiscoveryComponent -> component.discoveryName
            is LibraryComponent -> component.libraryRoot
            is CollectionComponent -> component.name
            is AssetsComponent -> component.query ?: component.name
            else -> null
        }
    }
}
