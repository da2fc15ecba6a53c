/*
 * An immutable bundle of display strings, a string map, callbacks and observable values, built
 * through named arguments. Every parameter has a default, so AskSureModel() alone is valid:
 * callbacks are no-ops and state is an empty MutableLiveData.
 */
package me.obvalor.core.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import me.obvalor.core.State

/**
 * As a data class, equality and copy() include the lambdas, which compare by reference.
 * onConfirmSuccess receives the model itself.
 */
data class AskSureModel(
    val title: String = "",
    val question: String = "",
    val confirmImage: String? = null,
    val data: Map<String, String> = mapOf(),
    val onConfirm: () -> Unit = {},
    val successText: String = "",
    val successButton: String = "",
    val successOnClick: () -> Unit = {},
    val state: LiveData<State> = MutableLiveData(),
    val onConfirmSuccess: ((AskSureModel) -> Unit)? = null,
    val onConfirmError: (() -> Unit)? = null,
    val successLiveMessage: LiveData<String>? = null,
    val onBackPressed: () -> Unit = {}
)
