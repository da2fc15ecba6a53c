package me.obvalor.settings.ui.faq

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.obvalor.common.R
import me.obvalor.contactsheet.BaseViewHolder2
import me.obvalor.common.contactsheet.ErrorViewHolder
import me.obvalor.common.contactsheet.FooterViewHolder
import me.obvalor.core.createView
import me.obvalor.core.extensions.onClick
import me.obvalor.settings.exception.FaqException

/**
 * Adaptador para la lista FAQ.
 */

class FaqAdapter(private val onContact: () -> Unit) :
        RecyclerView.Adapter<BaseViewHolder2>() {

    private val items: MutableList<FaqListItem> = ArrayList()

    private fun BaseViewHolder2.styleTextViews(vararg tv: TextView) {
        val drawable = itemView.context.resources.getDrawable(R.drawable.faq_last_item_background)
        for (textView in tv) {
            textView.background = drawable
            textView.textSize = 13f
            textView.visibility = View.VISIBLE
        }
    }


    private fun BaseViewHolder2.bindLastItem(position: Int) {
        val lastQuestion = itemView.findViewById<TextView>(R.id.faqQuestion)
        val lastAnswer = itemView.findViewById<TextView>(R.id.faqAnswer)
        // El último elemento se muestra siempre abierto, sin icono y sin acción al pulsar.
        if (position == this@FaqAdapter.items.size - 1) {
            itemView.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            styleTextViews(lastQuestion, lastAnswer)
            // Padding values are in pixels; the text size of 13 set above is in sp.
            lastQuestion.setPadding(20, 20, 20, 0)
            lastAnswer.setPadding(20, 0, 20, 0)
            // Replaces the holder's toggle listener, so tapping the last item neither collapses it
            // nor rotates the icon.
            itemView.onClick { }
            // Its styling and listener suit only the last item, so the holder is not reused for another.
            setIsRecyclable(false)
        }
    }

    /**
     * Agrega una lista de objetos FaqListItem a la lista existente.
     * @param newFaqItems Una lista de objetos FaqListItem para agregar a la lista existente.
     */
    fun addItems(newFaqItems: List<FaqListItem>?) {
        // Items are appended, never replaced: with 5 items and 3 new ones, the new ones take
        // positions 5 to 7. A null list throws.
        val startPosition = this@FaqAdapter.items.size
        items.addAll(newFaqItems!!)
        notifyItemRangeInserted(startPosition, newFaqItems.size)
    }

    /**
     * Enlace de datos de los objetos FaqListItem a los ViewHolder correspondientes.
     * @param holder El ViewHolder que se debe actualizar.
     * @param position La posición del elemento en el adaptador.
     */
    override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) {
        when (holder) {
            is FaqViewHolder -> {
                // The cast holds because view type 10 is returned only for FaqItem, and only type
                // 10 creates a FaqViewHolder. Footer holders get no binding.
                val item = items[position] as FaqItem
                holder.bind(item)
                // Runs after bind, which hides the answer, so the last item's answer is shown
                // again by styleTextViews.
                holder.bindLastItem(position)
            }
            is ErrorViewHolder -> {
                val item = items[position] as ErrorMessage
                holder.messageView.text = item.message
            }
        }
    }

    /**
     * Retorna el número de elementos en el adaptador.
     * @return La cantidad de elementos en el adaptador.
     */
    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long {
        notifyItemChanged(position)
        return super.getItemId(position)
    }

    /**
     * These numbers must match the cases in onCreateViewHolder. The when needs no else because
     * FaqListItem is sealed.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is FaqItem -> 10  // Tipo de vista para las preguntas
            is ErrorMessage -> 30  // Tipo de vista para los errores
            is FaqFooterItem -> 20  // Tipo de vista para el pie de lista
        }
    }


    /**
     * Crea y devuelve un objeto ViewHolder para un tipo de vista específico.
     * @param viewGroup El ViewGroup en el que se debe adjuntar la nueva vista.
     * @param viewType El tipo de vista de la nueva vista.
     * @return Un objeto ViewHolder adecuado para el tipo de vista específico.
     * @throws FaqException si el tipo de vista no está definido.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder2 {
        // Any view type other than 10, 20 or 30 throws FaqException.
        return when (viewType) {
            10 -> FaqViewHolder(viewGroup.createView(R.layout.item_faq), onContact)

            20 -> FooterViewHolder(viewGroup.createView(R.layout.item_faq_footer))
            30 -> ErrorViewHolder(viewGroup)
            else -> throw error()
        }
    }

    private fun error() = FaqException("FaqAdapter.getError()")
}
