/*
 * Holds a check-new reply and derives a typed action from the raw action string once, during
 * construction; only the constructor fields take part in equals and copy.
 */
package me.obvalor.model

data class CheckNewResponse(val count: Int? = 0, val action: String? = null, val label: String? = null) {
    enum class ActionType(private val value: String) {
        ADD("add"),
        REFRESH("refresh"),
        RESET("refresh_reset_filter");

        /**
         * Wire string matched against the raw action; for example, "refresh_reset_filter" selects
         * RESET.
         */
        fun getValue(): String { return value }
    }

    val actionType: ActionType?

    init {
        var finalActionType: ActionType? = null

        // A non-empty action that matches no known type is treated as a refresh
        if (action != null && action.isNotEmpty()) {
            ActionType.values().firstOrNull { it.getValue() == action }?.let {
                finalActionType = it
            }
            if (finalActionType == null) {
                finalActionType = ActionType.REFRESH
            }
        }

        // A null or empty action leaves actionType null, so callers must handle the no-action
        // case.
        actionType = finalActionType
    }
}
