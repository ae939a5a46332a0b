// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): LazyCardViewAdapter,
// the members this app calls, written from their callers.
package huynguyen.hlibs.android.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Shows each item of [mDataset] in a [layoutId] row that [bind] fills. */
class LazyCardViewAdapter<T>(private val layoutId: Int, private val bind: (View, Int, T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val mDataset = ArrayList<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bind(holder.itemView, position, mDataset[position])

    override fun getItemCount() = mDataset.size
}
