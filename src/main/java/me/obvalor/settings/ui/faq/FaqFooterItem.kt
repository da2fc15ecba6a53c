package me.obvalor.settings.ui.faq

/**
 * Pie de página de la lista.
 */
object FaqFooterItem : FaqListItem()
