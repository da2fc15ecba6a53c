/*
 * Pairs a document type's stored value with its display label.
 */
package me.obvalor.model

data class DocumentType(val value: String, val label: String)
