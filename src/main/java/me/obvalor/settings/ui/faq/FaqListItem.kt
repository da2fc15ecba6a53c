package me.obvalor.settings.ui.faq

/**
 * Ítem de la lista
 */
sealed class FaqListItem
