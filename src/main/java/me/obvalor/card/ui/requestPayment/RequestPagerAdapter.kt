/*
 * Supplies the input pages of the payment-request pager, mapping each pager position to an input
 * fragment and a localized tab title by matching it against the ordinals of
 * RequestPaymentViewModel.Tab. Because the adapter is built with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package me.obvalor.card.ui.requestPayment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.card.ui.requestPayment.input.EmailInputFragment
import me.obvalor.card.ui.requestPayment.input.PhoneInputFragment
import me.obvalor.card.ui.requestPayment.input.UsernameInputFragment
import me.obvalor.core.labelManager.getLabel

class RequestPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The page count follows the Tab enum, so a position can index Tab.values() directly, as the
     * fragment's page listener does.
     */
    override fun getCount(): Int = RequestPaymentViewModel.Tab.values().size

    /**
     * A position that matches none of the three ordinals falls back to the username input. For
     * example, a fourth Tab value at position 3 would show UsernameInputFragment.
     */
    override fun getItem(it: Int): Fragment = when (it) {
        RequestPaymentViewModel.Tab.USERNAME.ordinal -> UsernameInputFragment()
        RequestPaymentViewModel.Tab.PHONE.ordinal -> PhoneInputFragment()
        RequestPaymentViewModel.Tab.EMAIL.ordinal -> EmailInputFragment()
        else -> UsernameInputFragment()

    }


    /**
     * Positions with no matching tab get an empty title.
     */
    override fun getPageTitle(position: Int): String = when (position) {
        RequestPaymentViewModel.Tab.USERNAME.ordinal -> "fields.username".getLabel
        RequestPaymentViewModel.Tab.PHONE.ordinal -> "fields.sms".getLabel
        RequestPaymentViewModel.Tab.EMAIL.ordinal -> "fields.email".getLabel
        else -> ""
    }
}
