/*
 * Shows the account settings screen: each row forwards taps to the view model, and the view
 * model's LiveData states drive the status icons. The PIN row reads the stored PIN from the
 * account manager to choose between creating, changing or deleting a PIN. After a PIN dialog
 * reports back, the PIN section is rebuilt. The open or closed state of the help section is kept
 * in the view model's isFirstLoad flag, where true means collapsed. onActivityCreated first asks
 * the view model for data, then wires the views, then attaches the observers.
 */
package me.obvalor.settings.ui.core

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.settings_fragment.*
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.account.AccountManager
import me.obvalor.core.collapse
import me.obvalor.core.expand
import me.obvalor.core.extensions.imageRes
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.startRotationAnimation
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.view.RecyclerViewItemDecoration
import me.obvalor.details.ui.AskDialogFragment
import me.obvalor.pincode.ChangePinDialog
import me.obvalor.pincode.ChangePinListener
import me.obvalor.pincode.PinCodeAction
import me.obvalor.pincode.PinCodeFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SettingsFragment : BaseFragment(R.layout.settings_fragment) {

    /**
     * Koin scopes this view model to the fragment, so isFirstLoad and the observed states are held
     * there rather than in the view.
     */
    override val viewModel: SettingsViewModel by viewModel()
    private val accountManager: AccountManager by inject()

    /**
     * Built lazily once per fragment instance; every row tap in the help list is routed through
     * openHelpScreen.
     */
    private val helpAdapter by lazy {
        SettingsAdapter { screen -> openHelpScreen(screen) }
    }

    /**
     * Maps each help item to its own view model navigation call; this method never navigates by
     * itself.
     */
    private fun openHelpScreen(screen: SettingsAdapter.SettingsItem) {
        when (screen) {
            SettingsAdapter.SettingsItem.FAQ -> viewModel.openFaq()
            SettingsAdapter.SettingsItem.CONTACT_SUPPORT -> viewModel.openContactSupport()
            SettingsAdapter.SettingsItem.PRIVACY_POLICY -> viewModel.openPrivacyPolicy()
            SettingsAdapter.SettingsItem.TERM_OF_SERVICE -> viewModel.openTermsOfService()
            SettingsAdapter.SettingsItem.DELETE_ACCOUNT -> viewModel.openDeleteAccount()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("settings.title".getLabel, true)

        // These two requests fill the state LiveData observed further down; LiveData delivers the
        // latest value to an observer that attaches later.
        viewModel.getAccount()
        viewModel.getVerificationStatus()

        // Set up the PIN icon, biometric row and switch before the click handlers are wired.
        updatePinCodeSection()

        // Restore the collapsed state of the help & support section
        if (viewModel.isFirstLoad == true) {
            // A duration of 0 snaps the arrow into place without a visible animation: 0° is
            // collapsed and 180° is expanded, matching the toggle below.
            help_support_list.hide()
            help_support_arrow.animate().rotation(0f).setDuration(0).start()
        } else {
            help_support_list.show()
            help_support_arrow.animate().rotation(180f).setDuration(0).start()
        }

        phone_layout.onClick { viewModel.openPhone() }

        address_layout.onClick { viewModel.openAddress() }

        email_layout.onClick { viewModel.openEmail() }

        password_layout.onClick { viewModel.openPassword() }

        fee_settings.onClick { viewModel.openFeeSettings() }

        // The PIN is read again on every tap, so a PIN created or removed earlier in the session
        // picks the right branch.
        pincode_layout.onClick {

            val pinCode = accountManager.getPinCode()

            if (pinCode != null) {

                val listener = object : ChangePinListener {
                    override fun onChangeSelected(isChangeSelected: Boolean, isRemoveSelected: Boolean) {

                        if (isChangeSelected) {

                            // The old PIN is asked first; the CHANGE flow then creates the new one.
                            showPinCodeDialog(PinCodeAction.CHANGE)

                        } else if (isRemoveSelected) {

                            // isChangeSelected is checked first, so if both flags are true only
                            // CHANGE runs.
                            showPinCodeDialog(PinCodeAction.DELETE)
                        }
                    }
                }

                ChangePinDialog(requireContext(), listener).show()

            } else {

                // With no stored PIN, the only choice offered is creating one.
                showPinCodeDialog(PinCodeAction.CREATE)
            }
        }

        pincode_face_or_touch_id_layout.onClick {
            // Flipping the switch from code fires its checked listener, so a row tap and a direct
            // switch tap both reach the same save call.
            pincode_face_or_touch_id_switch.isChecked = pincode_face_or_touch_id_switch.isChecked.not()
        }

        // This also fires when updatePinCodeSection sets isChecked, which writes the value it just
        // read back to storage.
        pincode_face_or_touch_id_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            accountManager.setPinCodeBiometricData(isChecked)
        }

        lang_time_layout.onClick(viewModel::openLocalization)

        help_support_layout.onClick {
            // The list's current visibility, not the flag, decides the direction; the flag is then
            // set to match the new state.
            if (help_support_list.visibility == View.VISIBLE) {
                help_support_arrow.animate().rotation(0f).setDuration(300).start()
                help_support_list.collapse()
                viewModel.isFirstLoad = true
            } else {
                help_support_list.expand()
                help_support_arrow.animate().rotation(180f).setDuration(300).start()
                viewModel.isFirstLoad = false
            }
        }

        help_support_list.adapter = helpAdapter
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        help_support_list.layoutManager = layoutManager
        help_support_list.addItemDecoration(
            RecyclerViewItemDecoration(
                requireContext(), withLine = true
            )
        )

        verify_layout.onClick(viewModel::openVerified)

        logout.onClick {

            // The logout happens only in the confirm callback; dismissing the dialog does nothing.
            AskDialogFragment.FACTORY
                .show(childFragmentManager, "auth.logout.title".getLabel, "auth.logout.description".getLabel) {
                    viewModel.logout()
                }
        }

        // Tied to viewLifecycleOwner, so these observers are removed when the view is destroyed
        // and added again on the next onActivityCreated.
        viewModel.phoneState.observe(viewLifecycleOwner, { state ->
            bindStateIcon(state, phone_status_im)
        })
        viewModel.emailState.observe(viewLifecycleOwner, { state -> bindStateIcon(state, email_status_im) })
        viewModel.addressState.observe(viewLifecycleOwner, { state ->
            bindStateIcon(state, address_status_im)
        })
        viewModel.identityState.observe(viewLifecycleOwner, { state ->
            bindStateIcon(state, verify_status)
        })

        bindLabels()
    }

    /**
     * Success icon when a PIN exists, warning icon when it does not; the biometric row is shown
     * only in the first case, while the switch is always synced from storage.
     */
    private fun updatePinCodeSection() {

        val pinCode = accountManager.getPinCode()

        if (pinCode != null) {

            pincode_status.imageRes(R.drawable.status_success)
            pincode_face_or_touch_id_layout.show()

        } else {

            pincode_status.imageRes(R.drawable.status_warning)
            pincode_face_or_touch_id_layout.hide()
        }

        pincode_face_or_touch_id_switch.isChecked = accountManager.getEnablePinCodeBiometricData()
    }

    private fun showPinCodeDialog(action: PinCodeAction) {

        // The first callback is empty; the second re-reads the PIN so the icon and the biometric
        // row match the result of the action.
        PinCodeFragment.create({
        }, {
            updatePinCodeSection()
        }, false, action)
            .show(childFragmentManager, "pinCode")
    }

    private fun bindStateIcon(state: SettingsViewModel.UiState, imageView: ImageView) {
        // LOADING starts a spinning animation; the other two states clear it first, so a static
        // icon is never left spinning.
        val icon = when (state) {
            SettingsViewModel.UiState.LOADING -> {
                imageView.startRotationAnimation()
                R.drawable.status_loading
            }
            SettingsViewModel.UiState.DATA -> {
                imageView.clearAnimation()
                R.drawable.status_success
            }
            SettingsViewModel.UiState.WARNING -> {
                imageView.clearAnimation()
                R.drawable.status_warning
            }
        }
        imageView.imageRes(icon)
    }

    private fun bindLabels() {
        // Each text comes from a label key, not from an Android string resource.
        phone_tv.text = "settings.phone.link".getLabel
        fee_settings_tv.text = "settings.fees.link".getLabel
        email_tv.text = "settings.email.link".getLabel
        address_tv.text = "settings.address.link".getLabel
        password_tv.text = "settings.password.link".getLabel
        verify_tv.text = "settings.document.link".getLabel
        pincode_tv.text = "settings.pin".getLabel
        pincode_face_or_touch_id_tv.text = "settings.biometric".getLabel
        lang_time_tv.text = "settings.language.link".getLabel

        help_support_tv.text = "settings.extra-section.link".getLabel
        logout_tv.text = "actions.do_logout".getLabel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SettingsFragmentFactory : SupportAppScreen() {
        /**
         * Each call builds a new fragment with an empty arguments bundle, so the screen depends on
         * no navigation arguments.
         */
        public override fun getFragment(): Fragment {
            val settingsFragment = SettingsFragment()
            settingsFragment.arguments = bundleOf()
            return settingsFragment
        }
    }
}
