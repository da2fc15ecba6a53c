/*
 * Drives the identity-document verification screen. From the view model's userStatus,
 * updateStatusLayout shows either a review panel for pending, rejected or verified, or the entry
 * form. observeViewModel wires the form only when it is shown: it binds LiveData to the inputs and
 * hooks up the date pickers, image pickers, spinner and save button. Picked images and dates go
 * into the view model, which sends them back through its LiveData to the views. Save checks the
 * text fields and image ids, then calls submitDocument; warnings and picker errors go through
 * showSnackbar, paired with a dismiss class that slides the snackbar out.
 */
package me.obvalor.settings.ui.obvaLorVerified

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.VERIFICATION_STATUS
import me.obvalor.core.VerificationStatus
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.isEmptyField
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.resetBackgroundOnTextChange
import me.obvalor.core.show
import me.obvalor.custom.NoKeyboardScrollView
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ObvaLorVerifiedFragment : BaseFragment(R.layout.fragment_obvalor_verified) {
    /**
     * Resolved on the first access of viewModel, with no thread synchronization. The parameter
     * lambda passes the VerificationStatus from the arguments bundle, or null when it is absent or
     * of another type.
     */
    private val viewModelLazy: Lazy<ObvalorVerifiedViewModel> =
        lazy(LazyThreadSafetyMode.NONE, ViewModelResolver(this, null) {
            parametersOf(arguments?.getSerializable(VERIFICATION_STATUS) as? VerificationStatus)
        })
    /**
     * Replaced each time documentTypeLabels emits; see setupDocTypeSpinner.
     */
    private lateinit var spinnerAdapter: ArrayAdapter<String>

    /**
     * Navigation screen that creates this fragment and stores the status under
     * VERIFICATION_STATUS, the key read back when the view model is resolved.
     */
    data class ObvaLorVerifiedScreen(private val verificationStatus: VerificationStatus?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = ObvaLorVerifiedFragment()
            fragment.arguments = bundleOf(VERIFICATION_STATUS to verificationStatus)
            return fragment
        }

    }

    override val viewModel: ObvalorVerifiedViewModel
        get() = viewModelLazy.value

    /**
     * Draws the layout once from the current userStatus. It then redraws on every status emission,
     * after copying the value into userStatus, which updateStatusLayout reads. Labels are set
     * here, so they exist before any save click reads them back as field names.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateStatusLayout()
        viewModel.status.observe(viewLifecycleOwner) { newStatus ->
            viewModel.userStatus = newStatus
            updateStatusLayout()
        }

        setLabels()
    }

    /**
     * Chooses between the review panel and the entry form. Pending, rejected and verified hide the
     * form and show onReviewLayout with a matching icon and text. Null wires and shows the form,
     * and any other status changes nothing.
     */
    private fun updateStatusLayout() {
        when (viewModel.userStatus) {
            VerificationStatus.STATUS_PENDING -> {
                view?.findViewById<ImageView>(R.id.reviewStatusIv)
                    ?.setImageResource(R.drawable.ic_document_processing)
                view?.findViewById<TextView>(R.id.reviewStatusTv)
                    ?.text = "settings.document.is_processing".getLabel
                view?.findViewById<Button>(R.id.reviewActionBt)?.hide()

                requireView().findViewById<NoKeyboardScrollView>(R.id.document_field_layout).hide()
                requireView().findViewById<View>(R.id.onReviewLayout).show()
            }

            VerificationStatus.STATUS_REJECTED -> {
                view?.findViewById<ImageView>(R.id.reviewStatusIv)
                    ?.setImageResource(R.drawable.ic_document_rejected)
                view?.findViewById<TextView>(R.id.reviewStatusTv)
                    ?.text = "settings.document.is_rejected".getLabel
                // Only a rejected status shows the action button. Clicking it wires the form and
                // swaps the review panel for the form, so the user can resubmit.
                view?.findViewById<Button>(R.id.reviewActionBt)
                    ?.run {
                        text = "settings.document.submit-again".getLabel
                        onClick {
                            observeViewModel()
                            requireView().findViewById<NoKeyboardScrollView>(R.id.document_field_layout).show()
                            requireView().findViewById<View>(R.id.onReviewLayout).hide()
                        }
                        show()
                    }

                requireView().findViewById<NoKeyboardScrollView>(R.id.document_field_layout).hide()
                requireView().findViewById<View>(R.id.onReviewLayout).show()
            }

            VerificationStatus.STATUS_VERIFIED -> {
                view?.findViewById<ImageView>(R.id.reviewStatusIv)
                    ?.setImageResource(R.drawable.ic_document_verified)
                view?.findViewById<TextView>(R.id.reviewStatusTv)
                    ?.text = "settings.document.is_verified".getLabel
                view?.findViewById<Button>(R.id.reviewActionBt)?.hide()

                requireView().findViewById<NoKeyboardScrollView>(R.id.document_field_layout).hide()
                requireView().findViewById<View>(R.id.onReviewLayout).show()
            }

            // No status yet, so the form is wired and shown right away.
            null -> {
                observeViewModel()
                requireView().findViewById<NoKeyboardScrollView>(R.id.document_field_layout).show()
                requireView().findViewById<View>(R.id.onReviewLayout).hide()
            }
            else -> {}
        }
    }

    /**
     * Binds the view model's LiveData to the form and attaches every click and selection handler.
     * Without this call the fields stay empty and the buttons do nothing. Observers use
     * viewLifecycleOwner, so they stop with the view.
     */
    private fun observeViewModel() {
        viewModel.firstName.observe(viewLifecycleOwner) {
            requireView().findViewById<EditText>(R.id.firstNameEt).setText(it)
        }

        viewModel.lastName.observe(viewLifecycleOwner) {
            requireView().findViewById<EditText>(R.id.lastNameEt).setText(it)
        }

        // An empty URI string is skipped and the view keeps the image it already shows; back and
        // selfie work the same way.
        viewModel.front.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.frontIdIv).setImageURI(Uri.parse(it))
            }
        }

        viewModel.back.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.backIdIv).setImageURI(Uri.parse(it))
            }
        }

        viewModel.selfie.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.selfieIv).setImageURI(Uri.parse(it))
            }
        }

        // Each new label list rebuilds the spinner adapter.
        viewModel.documentTypeLabels.observe(viewLifecycleOwner) {
            setupDocTypeSpinner(requireView().findViewById(R.id.docTypeSp), it)
        }

        viewModel.documentNumber.observe(viewLifecycleOwner) {
            requireView().findViewById<EditText>(R.id.docNumberEt).setText(it)
        }

        viewModel.birthDate.observe(viewLifecycleOwner) {
            requireView().findViewById<EditText>(R.id.birthDateEt).setText(it)
        }

        viewModel.expiryDate.observe(viewLifecycleOwner) {
            requireView().findViewById<EditText>(R.id.expiryDateEt).setText(it)
        }

        // Dates are chosen only through the picker. The result reaches these fields through
        // setBirthDate or setExpiryDate and the observers above.
        requireView().findViewById<EditText>(R.id.birthDateEt).onClick {
            showDatePicker(DatePickerField.BIRTHDATE)
        }

        requireView().findViewById<EditText>(R.id.expiryDateEt).onClick {
            showDatePicker(DatePickerField.EXPIRY_DATE)
        }

        // Passes the chosen label text, not its position, to setDocType.
        requireView().findViewById<Spinner>(R.id.docTypeSp).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    v: View?,
                    position: Int,
                    id: Long,
                ) {
                    val selectedOption = parent.getItemAtPosition(position).toString()
                    viewModel.setDocType(selectedOption)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        // Expiry date gets no reset listener and is not part of the empty check below.
        requireView().findViewById<EditText>(R.id.firstNameEt).resetBackgroundOnTextChange()
        requireView().findViewById<EditText>(R.id.lastNameEt).resetBackgroundOnTextChange()
        requireView().findViewById<EditText>(R.id.docNumberEt).resetBackgroundOnTextChange()
        requireView().findViewById<EditText>(R.id.birthDateEt).resetBackgroundOnTextChange()
        requireView().findViewById<Button>(R.id.saveBt).onClick {
                // Order matters: indexes 0 to 3 are checked against their label views, and indexes
                // 0 to 2 are submitted.
                val fields = listOf(
                    requireView().findViewById<EditText>(R.id.firstNameEt),
                    requireView().findViewById<EditText>(R.id.lastNameEt),
                    requireView().findViewById<EditText>(R.id.docNumberEt),
                    requireView().findViewById<EditText>(R.id.birthDateEt)
                )
                // Every field is checked so that each empty one gets marked
                var isEmpty = fields[0].isEmptyField(
                    requireView().findViewById<TextView>(R.id.nameFirstName).text.toString()
                ) != null
                if (fields[1].isEmptyField(
                        requireView().findViewById<TextView>(R.id.nameLastName).text.toString()
                    ) != null
                ) isEmpty = true
                if (fields[2].isEmptyField(
                        requireView().findViewById<TextView>(R.id.nameDocumentNumber).text.toString()
                    ) != null
                ) isEmpty = true
                if (fields[3].isEmptyField(
                        requireView().findViewById<TextView>(R.id.nameBirthDate).text.toString()
                    ) != null
                ) isEmpty = true

                // Text fields are checked before images, so when both are missing the user sees
                // only the required-fields warning.
                when {
                    isEmpty -> {
                        showSnackbar(
                            "messages.fill-required-fields".getLabel,
                            SnackbarState.WARNING,
                            ::RequiredFieldsSnackbarDismiss
                        )
                    }

                    else -> {
                        // Pairs each image id with its required-field message, in front, back,
                        // selfie order.
                        val files = listOf(
                            viewModel.document?.img_front to "fields.doc_img_front".getLabel.getRequiredField,
                            viewModel.document?.img_back to "fields.doc_img_back".getLabel.getRequiredField,
                            viewModel.document?.img_selfie to "fields.doc_img_selfie".getLabel.getRequiredField
                        )

                        // Stops at the first pair whose id is null or blank, shows its message and
                        // leaves the click handler. At most one image warning appears and nothing
                        // is submitted. If document is null every id is null, so the front-image
                        // message shows.
                        for ((key, value) in files) {
                            if (key.isNullOrBlank()) {
                                showSnackbar(value, SnackbarState.WARNING, ::MissingDocumentSnackbarDismiss)
                                return@onClick
                            }
                        }

                        // Only first name, last name and document number are passed here; dates
                        // and document type already went to the view model through its setters.
                        viewModel.submitDocument(
                            fields[0].text.toString(),
                            fields[1].text.toString(),
                            fields[2].text.toString()
                        )
                    }
                }
        }

        // Both the button and the image open the picker, and the result is sent as the front photo
        // with its file and URI string.
        listOf<View>(
            requireView().findViewById<Button>(R.id.frontIdBt),
            requireView().findViewById<ImageView>(R.id.frontIdIv)
        ).forEach { view ->
            view.onClick {
                launchImagePicker { uri, file ->
                    viewModel.sendPhoto(ObvalorVerifiedViewModel.PhotoType.FRONT_ID, file, uri.toString())
                }
            }
        }

        // Same wiring for the back of the document, sent as BACK_ID.
        listOf<View>(
            requireView().findViewById<Button>(R.id.backIdBt),
            requireView().findViewById<ImageView>(R.id.backIdIv)
        ).forEach { view ->
            view.onClick {
                launchImagePicker { uri, file ->
                    viewModel.sendPhoto(ObvalorVerifiedViewModel.PhotoType.BACK_ID, file, uri.toString())
                }
            }
        }

        // Three views open the picker for the selfie.
        listOf<View>(
            requireView().findViewById<ImageView>(R.id.selfiePlaceholderIv),
            requireView().findViewById<ImageView>(R.id.selfieIv),
            requireView().findViewById<Button>(R.id.uploadSelfiePictureBt)
        ).forEach { view ->
            view.onClick {
                launchImagePicker { uri, file ->
                    viewModel.sendPhoto(ObvalorVerifiedViewModel.PhotoType.SELFIE, file, uri.toString())
                }
            }
        }

        // LOADING shows the shared dialog, DATA or ERROR hides it, and other states leave it as it
        // is.
        viewModel.state.observe(viewLifecycleOwner) { v ->
            when (v) {
                State.LOADING -> loadingDialog.show()
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                else -> {}
            }
        }
    }

    /**
     * Opens the image picker with cropping and calls onPicked with the result's URI and file. A
     * cancel or any other result code is ignored.
     */
    private fun launchImagePicker(onPicked: (Uri, File) -> Unit) {
        val appActivity = activity as? IAppActivity

        // compress(1900) caps the output at about 1900 KB, per the ImagePicker API.
        ImagePicker.with(this)
            .compress(1900)
            .crop()
            .start { r, d ->
                when (r) {
                    Activity.RESULT_OK -> {
                        // Set on every successful pick when the host activity implements
                        // IAppActivity, before the file is checked.
                        appActivity?.notShowPinCode = true
                        val file = ImagePicker.getFile(d)
                        // If the file, the intent or its data URI is missing, nothing is sent and
                        // no message is shown.
                        if (file != null && d != null) {
                            val uri = d.data ?: return@start
                            onPicked(uri, file)
                        }
                    }

                    // The picker's error text is shown in an error snackbar.
                    ImagePicker.RESULT_ERROR -> {
                        val desc = ImagePicker.getError(d)
                        showSnackbar(desc, SnackbarState.ERROR, ::ImagePickerErrorSnackbarDismiss)
                    }
                }
            }
    }

    // Shows the custom snackbar layout; dismissAction builds the click handler that slides it out
    private fun showSnackbar(
        desc: String?,
        state: SnackbarState,
        dismissAction: (Snackbar, Snackbar.SnackbarLayout) -> () -> Unit
    ) {
        // Both !! throw if the fragment has no context or no view when this runs.
        val context = this.context!!
        val view = this.view!!
        // The built-in text stays empty and the duration is overridden to 5000 ms; what the user
        // sees is the inflated custom view.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        snackbar.setDuration(5000)
        // Transparent, so only the custom view's own background shows.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = desc
        // dismissAction is one of the three dismiss classes, built with this snackbar and layout;
        // a tap anywhere on the custom view runs it.
        snackView.onClick(dismissAction(snackbar, layout))
        val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
        val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
        val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
        // SUCCESS and ERROR each get their own background, title and icon. Every other state,
        // including WARNING, takes the warning background and title.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_success))
            }

            SnackbarState.ERROR -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }

            else -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }
        }
        // Index 0 places the custom view first in the snackbar layout, ahead of its default
        // children.
        layout.addView(snackView, 0)
        layout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    /**
     * Each call creates a fresh adapter, which replaces the previous list on the spinner.
     */
    private fun setupDocTypeSpinner(spinner: Spinner, data: List<String>) {
        spinnerAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner,
            data
        )
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinner.adapter = spinnerAdapter
    }

    /**
     * Opens a spinner date picker set to today. Birth dates cannot be later than today and expiry
     * dates cannot be earlier. The chosen day is written as yyyy-MM-dd, and the formatter turns
     * Calendar's zero-based month into a one-based one, so monthOfYear 0 becomes 01 and day 5
     * becomes 05.
     */
    private fun showDatePicker(field: DatePickerField) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        SpinnerDatePickerDialogBuilder()
            .context(requireContext())
            .callback { view, year, monthOfYear, dayOfMonth ->
                calendar.set(year, monthOfYear, dayOfMonth)
                // The callback's year, month and day shadow the outer values; calendar keeps the
                // current time of day, which the format drops.
                when (field) {
                    DatePickerField.BIRTHDATE -> viewModel.setBirthDate(
                        SimpleDateFormat("yyyy-MM-dd").format(
                            calendar.time
                        )
                    )

                    DatePickerField.EXPIRY_DATE -> viewModel.setExpiryDate(
                        SimpleDateFormat("yyyy-MM-dd").format(
                            calendar.time
                        )
                    )
                }
            }
            .defaultDate(year, month, day)
            .let { builder ->
                when (field) {
                    DatePickerField.BIRTHDATE -> builder.maxDate(year, month, day)

                    DatePickerField.EXPIRY_DATE -> builder.minDate(year, month, day)
                }
            }
            .build()
            .show()
    }

    /**
     * The texts of the four field-name views set here also serve as the names passed to
     * isEmptyField on save.
     */
    private fun setLabels() {
        requireView().apply {
            findViewById<TextView>(R.id.nameTitleTv).text = "settings.document.title".getLabel
            findViewById<TextView>(R.id.nameDescriptionTv).text = "settings.document.description".getLabel
            findViewById<TextView>(R.id.nameDocumentType).text = "fields.doc_type".getLabel
            findViewById<TextView>(R.id.nameFirstName).text = "fields.name_first".getLabel
            findViewById<TextView>(R.id.nameLastName).text = "fields.name_last".getLabel
            findViewById<TextView>(R.id.nameBirthDate).text = "fields.date_birth".getLabel
            findViewById<TextView>(R.id.nameDocumentNumber).text = "fields.doc_number".getLabel
            findViewById<TextView>(R.id.nameExpiryDate).text = "fields.doc_expiry_date".getLabel
            findViewById<Button>(R.id.frontIdBt).text = "fields.doc_img_front".getLabel
            findViewById<Button>(R.id.backIdBt).text = "fields.doc_img_back".getLabel
            findViewById<TextView>(R.id.selfiDescription).text = "settings.document.selfie-description".getLabel
            findViewById<Button>(R.id.uploadSelfiePictureBt).text = "fields.doc_img_selfie".getLabel
            findViewById<Button>(R.id.saveBt).text = "settings.document.submit".getLabel
        }
    }

    /**
     * Sets the toolbar title to the same label as the screen heading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar("settings.document.title".getLabel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The string argument is not kept as a property; only the constant itself selects the callback
     * and the date limit.
     */
    enum class DatePickerField(value: String) {
        BIRTHDATE("birthdate"),
        EXPIRY_DATE("expiry_date")
    }
}
