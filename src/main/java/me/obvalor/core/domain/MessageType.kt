/*
 * Categories for a MessageResponse, stored in its transient type field.
 */
package me.obvalor.core.domain

/**
 * The enum defines SUCCESS alongside its failure kinds.
 */
enum class MessageType {
    SUCCESS, WARNING, ERROR, UPDATE_APP_REQUIRED, UNAVAILABLE_FOR_LEGAL_REASONS, SERVER_DOWN
}
