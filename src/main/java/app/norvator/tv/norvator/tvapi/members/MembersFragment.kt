/*
 * Shows the members from MembersViewModel as a plain RecyclerView of one-line rows. The view model
 * is scoped to the activity through requireActivity(), so the fragment shares it with its host.
 * The list arrives through the members LiveData. A row tap selects the profile through the view
 * model, returns the member id when the host is a MembersActivity, and then finishes the activity.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member

/**
 * Lists the household's members; choosing one makes it the profile and answers the screen with
 * its id.
 */
class MembersFragment : Fragment() {

    /**
     * This is lazy because requireActivity only works once the fragment is attached. It is first
     * read in onViewCreated.
     */
    private val viewModel: MembersViewModel by lazy {
        ViewModelProvider(requireActivity(), ExApplication.viewModelFactory).get(MembersViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each emission installs a new adapter, so the whole list is rebuilt with no diffing.
        viewModel.members.observe(viewLifecycleOwner) { members -> (view as RecyclerView).adapter = Adapter(members) }
    }

    private inner class Adapter(private val members: List<Member>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = members[position]
            (holder.itemView as TextView).text = member.label ?: member.name
            holder.itemView.setOnClickListener {
                // The order is: select the profile, return the id if the host is a
                // MembersActivity, then finish. Any other host simply finishes.
                viewModel.choose(member)
                (activity as? MembersActivity)?.returnMemberId(member.id)
                activity?.finish()
            }
        }

        override fun getItemCount() = members.size
    }

    companion object {
        fun show(fragmentManager: FragmentManager, containerId: Int) {
            // replace removes whatever fragment the container held before.
            fragmentManager.beginTransaction().replace(containerId, MembersFragment()).commit()
        }
    }
}
