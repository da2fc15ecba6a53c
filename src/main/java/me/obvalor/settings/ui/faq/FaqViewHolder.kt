package me.obvalor.settings.ui.faq

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import me.obvalor.common.R
import me.obvalor.contactsheet.BaseViewHolder2
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.remove
import me.obvalor.core.extensions.setContactClick
import me.obvalor.core.toHtml

/**
 * Clase [FaqViewHolder] es un [BaseViewHolder2] utilizado para mostrar preguntas frecuentes (FAQs).
 * Proporciona una vista para mostrar la pregunta y la respuesta de una FAQ y permite la expansión e
 * contracción de la respuesta con un ícono de rotación.
 *
 * @property answer Vista de texto para mostrar la respuesta a la pregunta frecuente.
 * @property question Vista de texto para mostrar la pregunta frecuente.
 * @property iconView Icono que se muestra junto a la pregunta y que se anima al hacer clic.
 * @property expanded Estado de la respuesta (expandida o contraída).
 * @param view Vista que representa la interfaz de usuario de la pregunta frecuente.
 * @property onContact Llamada de retorno para contactar con soporte.
 * @constructor Crea una instancia de [FaqViewHolder].
 */
class FaqViewHolder(view: View, private val onContact: () -> Unit) : BaseViewHolder2(view) {

  private val answer = view.findViewById<TextView>(R.id.faqAnswer)
  private val question = view.findViewById<TextView>(R.id.faqQuestion)
  private val iconView = view.findViewById<ImageView>(R.id.iconView)
  /**
   * The expansion state belongs to this holder, not to the bound item, and starts collapsed.
   */
  private var expanded: Boolean = false

  init {
    // Registered once per holder; bind does not register it again.
    setupClickListener()
  }

  /**
   * fillEnabled and fillAfter keep the icon at the final angle instead of snapping back to its
   * layout rotation.
   */
  private fun configureAnimation(animación: Animation) {
    animación.apply {
      duration = 150 // Duración de la animación en milisegundos
      isFillEnabled = true
      fillAfter = true
    }
  }

  /**
   * Configura el listener de clic en la vista de pregunta frecuente.
   * Si la respuesta se encuentra contraída, se expande y se anima el icono.
   * Si la respuesta se encuentra expandida, se contrae y se anima el icono.
   */
  private fun setupClickListener() {
    itemView.onClick {
      // Each tap flips the state, and the answer's visibility and the icon's rotation follow the
      // new value. Opening rotates 0 to 45 degrees; closing rotates 45 to 0.
      this.expanded = !this.expanded
      answer.visibility = if (expanded) View.VISIBLE else View.GONE
      animateIcon(iconView, expanded)
    }
  }

  /**
   * Anima el icono de pregunta frecuente.
   * Si el estado de la respuesta es expandida, se rota el icono 45 grados. Si el estado de la
   * respuesta es contraída, se rota el icono de vuelta a su posición original.
   *
   * @param icon Icono que se debe animar.
   * @param expanded Booleano que indica si la respuesta se encuentra expandida o contraída.
   */
  private fun animateIcon(icon: ImageView, expanded: Boolean) {
        // Se preparan las dos rotaciones alrededor del centro del icono: de 0 a 45 grados
        // y de 45 a 0 grados. Con `fillAfter` en `true` el icono permanece en el estado
        // final de la animación después de que finalice.
    val animación0 = RotateAnimation(
        0.0f,
        +45.0f,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f
    )
    // Both animations are built on every tap, but only one is started.
    val animación1 = RotateAnimation(
        45.0f,
        0.0f,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f
    )
    configureAnimation(animación0)
    configureAnimation(animación1)
    // Inicia la animación de rotación en el icono de pregunta frecuente.
    if (expanded) icon.startAnimation(animación0)
    else icon.startAnimation(animación1)
  }

  /**
   * Asigna la pregunta y la respuesta a la vista de pregunta frecuente.
   * La respuesta se muestra como HTML y se oculta por defecto.
   *
   * @param item Objeto [FaqItem] que contiene la pregunta y la respuesta a mostrar.
   */
  fun bind(item: FaqItem) {
    question.text = item.question
    answer.text = item.answer.remove("<p>", "</p>").toHtml()
    // Every bind hides the answer. For the last position, the adapter shows it again afterwards.
    answer.visibility = View.GONE
    expanded = false
    iconView.clearAnimation()
    answer.setContactClick(onContact)
  }
}
