/*
 * Shows the fee settings screen, where the user picks whether they or the sender pays transaction
 * fees. A two-item spinner writes its choice into selectedPayer and into the view model's fee
 * payer LiveData. An observer on that same LiveData moves the spinner, swaps the preview image and
 * sets the description text, so loaded and picked values go through one path. The save button
 * sends whatever selectedPayer holds at that moment, and that is the only place the choice goes to
 * the repository.
 */
package me.obvalor.settings.ui.feeSettings

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import me.obvalor.core.BaseFragment
import me.obvalor.core.getWindowWidth
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.data.DrawableIds
import me.obvalor.data.LayoutIds
import me.obvalor.data.MainLayoutIds
import me.obvalor.data.MainPairIds
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class FeeSettingsFragment: BaseFragment(LayoutIds.fragment_fee_settings) {
    override val viewModel: FeeSettingsViewModel by viewModel()
    /**
     * Payer code sent on save; it stays empty until the spinner reports a selection, then holds
     * "me" or "sender".
     */
    private var selectedPayer = "";

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("settings.fees.title".getLabel)

        val title = requireView().findViewById<TextView>(MainLayoutIds.description)
        title.text = "settings.fees.description".getLabel;

        val selectLabel = requireView().findViewById<TextView>(MainLayoutIds.select_label)
        selectLabel.text = "settings.fees.select-label".getLabel;

        val buttonText = requireView().findViewById<MaterialButton>(MainLayoutIds.save_btn)
        buttonText.text = "settings.fees.submit".getLabel;

        val meText = "settings.fees.values.me".getLabel
        val senderText = "settings.fees.values.sender".getLabel

        val howItLooks = requireView().findViewById<TextView>(MainLayoutIds.name_how_it_looks)
        howItLooks.text = "settings.fees.how-it-looks".getLabel

        // Item order fixes the codes: position 0 is the "me" label and position 1 the sender
        // label, matching the when below and the setSelection calls in the observer.
        val adapter: ArrayAdapter<String> = FeeSpinnerAdapter(requireContext(), listOf(meText, senderText))
        val spinner = requireView().findViewById<Spinner>(MainLayoutIds.spinner)
        spinner.adapter = adapter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                v: View?,
                position: Int,
                id: Long
            ) {
                when(position) {
                    0 -> {
                        selectedPayer = "me"
                        requireView().findViewById<ImageView>(MainLayoutIds.preview_im).setImageResource(DrawableIds.fee_preview_me)
                    }
                    1 -> {
                        selectedPayer = "sender"
                        requireView().findViewById<ImageView>(MainLayoutIds.preview_im).setImageResource(DrawableIds.fee_preview_sender)
                    }
                }
                // Pushes the choice into the LiveData observed below, which selects the same
                // position again and updates the description text.
                viewModel.setPayer(selectedPayer)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        // Any value other than "me", including null or an unknown code from the account, is shown
        // as the sender case.
        viewModel.getFeePayer().observe(viewLifecycleOwner, Observer {
            if(it == "me") {
                // Falls back to a string resource when the label lookup yields null.
                requireView().findViewById<TextView>(MainLayoutIds.fee_description_tv).text =
                    "settings.fees.value-description.me".getLabel
                        ?: getString(MainPairIds.mainPrimaryId)
                requireView().findViewById<Spinner>(MainLayoutIds.spinner).setSelection(0)
                requireView().findViewById<ImageView>(MainLayoutIds.preview_im).setImageResource(DrawableIds.fee_preview_me)
            } else { // The sender is paying the tx
                requireView().findViewById<TextView>(MainLayoutIds.fee_description_tv).text =
                    "settings.fees.value-description.sender".getLabel
                        ?: getString(MainPairIds.mainSecondaryId)
                requireView().findViewById<Spinner>(MainLayoutIds.spinner).setSelection(1)
                requireView().findViewById<ImageView>(MainLayoutIds.preview_im).setImageResource(DrawableIds.fee_preview_sender)
            }
        })

        // Sends the spinner's last choice, not the value loaded from the account.
        requireView().findViewById<MaterialButton>(MainLayoutIds.save_btn).onClick {
            viewModel.savePayer(selectedPayer)
        }


        // The preview is two thirds of the window width high
        var windowWidth = 0
        activity?.let { windowWidth = it.getWindowWidth }
        // Integer arithmetic: a 1080 px wide window gives 1080 - 360 = 720 px; with no activity
        // the width stays 0 and the preview gets zero height.
        val itemHeight = windowWidth - ( windowWidth / 3 )
        requireView().findViewById<ImageView>(MainLayoutIds.preview_im).layoutParams.height = itemHeight
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cicerone screen that builds a new fragment each time the router asks for it.
     */
    object FragmentFactory : SupportAppScreen() {
        override fun getFragment(): FeeSettingsFragment {
            return FeeSettingsFragment()
        }
    }
}
