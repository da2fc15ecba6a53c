/*
 * Shows a settings screen with three spinners for language, date format and time zone, each filled
 * by its own LocalizationAdapter from LocalizationViewModel LiveData. onActivityCreated attaches
 * the adapters and labels, then observeViewModel asks the view model to load the three lists,
 * observes the lists and the stored selections, and registers the spinner listeners. Picking a
 * value that differs from what sharedPrefsManager holds calls slideUp on the save button. Pressing
 * save passes the three selected items to setLocalization, and a success message from the view
 * model shows a custom snackbar and calls slideDown again.
 */
package me.obvalor.settings.ui.languageTimeZone

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_localization.*
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigLocale
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.languageTimezone.DateFormat
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.core.onSpinnerItemSelected
import me.obvalor.core.slideDown
import me.obvalor.core.slideUp
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class LocalizationFragment : BaseFragment(R.layout.fragment_localization) {

    /**
     * Each spinner gets its own adapter instance, so the three lists stay apart; lazy creation
     * lets bindSpinners and the observers share the same instance.
     */
    private val localeAdapter by lazy { LocalizationAdapter() }
    private val dateFormatAdapter by lazy { LocalizationAdapter() }
    private val timeZoneAdapter by lazy { LocalizationAdapter() }

    override val viewModel by viewModel<LocalizationViewModel>()

    private fun bindSpinners() {
        locale_sp.adapter = localeAdapter
        date_format_sp.adapter = dateFormatAdapter
        timezone_sp.adapter = timeZoneAdapter
    }

    private fun bindLabels() {
        locale_tv.text = "fields.language".getLabel
        date_format_tv.text = "fields.time-format".getLabel
        timezone_tv.text = "fields.timezone".getLabel

        save_bt.text = "actions.save_changes".getLabel
    }

    private fun observeViewModel() {
        // Loads are requested before any observer is attached; this works because LiveData hands
        // its latest value to an observer when it starts observing, so an earlier emission is
        // still delivered.
        viewModel.loadLocales()
        viewModel.loadDateFormats()
        viewModel.loadTimeZones()

        viewModel.locales.observe(viewLifecycleOwner, {
            localeAdapter.setItems(it)
        })

        viewModel.dateFormats.observe(viewLifecycleOwner, {
            dateFormatAdapter.setItems(it)
        })

        viewModel.timeZones.observe(viewLifecycleOwner, {
            timeZoneAdapter.setItems(it)
        })

        viewModel.locale.observe(viewLifecycleOwner, {
            // indexOfFirst gives -1 when no item matches, which is clamped to 0. The 0 fallback
            // also applies while the locale list is still null, so this depends on the list being
            // delivered before the selected value.
            locale_sp.setSelection((viewModel.locales.value?.indexOfFirst { item -> item.locale == it } ?: 0).coerceAtLeast(0))
        })

        viewModel.dateFormat.observe(viewLifecycleOwner, {
            // Same lookup as for the locale: the stored long date format is matched against each
            // DateFormat's longDateFormat. For example, a match at index 2 selects item 2, while
            // no match gives -1 and is raised to 0.
            date_format_sp.setSelection((viewModel.dateFormats.value?.indexOfFirst { item -> item.longDateFormat == it } ?: 0).coerceAtLeast(0))
        })

        viewModel.timeZone.observe(viewLifecycleOwner, {
            // Time zones are matched on the item's label here, while the spinner listener below
            // compares the whole DynamicLabel.
            timezone_sp.setSelection((viewModel.timeZones.value?.indexOfFirst { item -> item.label == it } ?: 0).coerceAtLeast(0))
        })

        // Any state other than LOADING hides the loading dialog provided by BaseFragment.
        viewModel.state.observe(viewLifecycleOwner, {
            if (it == State.LOADING) {
                loadingDialog.show()
            } else {
                loadingDialog.hide()
            }
        })

        viewModel.successMessage.observe(viewLifecycleOwner, { message ->
            val state = SnackbarState.SUCCESS
            // The observer is bound to viewLifecycleOwner, so it is called only while the
            // fragment's view is alive and started, which these assertions depend on.
            val ctx = context!!
            val rootView = view!!
            val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT)
            // The 5000 ms duration replaces the LENGTH_SHORT passed to make.
            snackbar.duration = 5000
            // A transparent background on the default snackbar view lets the inflated custom
            // layout supply the visible colours.
            snackbar.view.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.transparent))
            val layout = snackbar.view as Snackbar.SnackbarLayout
            val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
            snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
            // Tapping the custom view plays the left-to-right slide animation on the layout and
            // dismisses the snackbar straight away.
            snackView.onClick {
                layout.startAnimation(
                    AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_left_to_right)
                )
                snackbar.dismiss()
            }
            val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
            val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
            val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
            when (state) {
                SnackbarState.SUCCESS -> {
                    container.background = ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.background_snackbar_success)
                    title.text = "messages.success".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.ic_snackbar_success))
                }
                SnackbarState.ERROR -> {
                    container.background = ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.background_snackbar_error)
                    title.text = "messages.error".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.ic_snackbar_error))
                }
                else -> {
                    container.background = ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.background_snackbar_warning)
                    title.text = "messages.warning".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(ctx, me.obvalor.core.R.drawable.ic_snackbar_error))
                }
            }
            // Index 0 puts the custom view first in the snackbar layout, ahead of its default
            // children.
            layout.addView(snackView, 0)
            layout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
            )
            snackbar.show()

            // After a save is reported, slideDown is called again, the same call made when the
            // screen opens.
            save_bt.slideDown()
        })

        locale_sp.onSpinnerItemSelected { selectedItem ->
            when (selectedItem) {
                is ConfigLocale -> {
                    // slideUp is triggered only by a choice that differs from the stored locale;
                    // picking the stored value again makes no slideDown call.
                    if (selectedItem.locale != viewModel.sharedPrefsManager.currentLocale) {
                        save_bt.slideUp()
                    }
                }
            }
        }

        date_format_sp.onSpinnerItemSelected { selectedItem ->
            when (selectedItem) {
                is DateFormat -> {
                    if (selectedItem.longDateFormat != viewModel.sharedPrefsManager.currentDateFormat) {
                        save_bt.slideUp()
                    }
                }
            }
        }

        timezone_sp.onSpinnerItemSelected { selectedItem ->
            when (selectedItem) {
                is DynamicLabel -> {
                    // The whole DynamicLabel is compared with the stored time zone, so the result
                    // depends on that type's equality.
                    if (selectedItem != viewModel.sharedPrefsManager.currentTimeZone) {
                        save_bt.slideUp()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("settings.language.title".getLabel)

        // On initialise l'interface utilisateur.
        bindSpinners()
        bindLabels()

        observeViewModel()

        // The save button starts in its slideDown state and is moved only by the spinner listeners
        // and the success observer.
        save_bt.slideDown()
        save_bt.onClick {
            // Each value is read from the adapter at the spinner's current position; a failed cast
            // gives null.
            val selectedLocale = (localeAdapter.getItem(locale_sp.selectedItemPosition) as? ConfigLocale)?.locale
            val selectedDateFormat = (dateFormatAdapter.getItem(date_format_sp.selectedItemPosition) as? DateFormat)?.longDateFormat
            val selectedTimeZone = (timeZoneAdapter.getItem(timezone_sp.selectedItemPosition) as? DynamicLabel)

            // setLocalization is called only when all three values are present; otherwise the
            // click does nothing.
            if (selectedLocale != null && selectedDateFormat != null && selectedTimeZone != null)
                viewModel.setLocalization(selectedLocale, selectedDateFormat, selectedTimeZone)
        }
    }

    object LocalizationFragmentFactory : SupportAppScreen() {
        /**
         * Cicerone calls getFragment when navigating to this screen, and each call builds a new
         * fragment.
         */
        override fun getFragment(): Fragment {
            return LocalizationFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
