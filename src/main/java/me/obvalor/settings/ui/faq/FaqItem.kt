package me.obvalor.settings.ui.faq

/**
 * Pregunta y respuesta de la FAQ
 */
class FaqItem(
        val question: String,
        val answer: String
) : FaqListItem()
