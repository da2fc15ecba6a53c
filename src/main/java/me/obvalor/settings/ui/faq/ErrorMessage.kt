package me.obvalor.settings.ui.faq

/**
 * Mensaje de error
 */
class ErrorMessage(val message: String) : FaqListItem()
