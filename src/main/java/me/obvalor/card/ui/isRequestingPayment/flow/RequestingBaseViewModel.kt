/*
 * Open base view model for the payment-request screens; it adds nothing to BaseViewModel itself.
 */
package me.obvalor.card.ui.isRequestingPayment.flow

import me.obvalor.core.BaseViewModel

open class RequestingBaseViewModel : BaseViewModel()
