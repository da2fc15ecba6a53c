/*
 * Builds a support-contact form that collects an email, a subject, a comment and image
 * attachments, checks them and passes them to ContactSupportViewModel. onViewCreated sets up
 * observers, the comment counter, the send button, the attachment list and the label texts. From
 * then on, the view model's state, email and attachmentItems streams drive the screen: LOADING
 * shows the loading dialog and DATA clears the form. Picked images go to the view model, which
 * publishes the updated list back to the adapter. Validation and picker errors appear as custom
 * snackbars built by showMessage.
 */
package me.obvalor.settings.ui.support

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar

import ru.terrakok.cicerone.android.support.SupportAppScreen
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.enableMultilineScrollInScrollView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.setCounterLetterLength
import me.obvalor.core.R as CoreR
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactSupportFragment : BaseFragment(
    R.layout.contact_support
) {
    override val viewModel: ContactSupportViewModel by viewModel()

    /**
     * Lazy, so the bound viewModel::removeAttachment reference is taken only when the adapter is
     * first used. pick is the callback for adding an attachment and removeAttachment the one for
     * removing it.
     */
    private val adapter by lazy {
        AttachmentAdapter(::pick, viewModel::removeAttachment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar("settings.support.title".getLabel)
        // Observers are tied to viewLifecycleOwner, so they stop when this view is destroyed, even
        // though the fragment itself stays.
        observeViewModel()
        setupCommentCounter()
        setupSendButton()
        setupAttachments()
        bindLabels()
    }

    private fun bindLabels() {
        val emailLabel = requireView().findViewById<TextView>(R.id.email_label)
        emailLabel.text = "fields.email".getLabel

        val subjectLabel = requireView().findViewById<TextView>(R.id.core_issue_label)
        subjectLabel.text = "settings.support.subject.label".getLabel
        val subjectInput = requireView().findViewById<EditText>(R.id.core_issue)
        subjectInput.hint = "settings.support.subject.placeholder".getLabel

        val commentLabel = requireView().findViewById<TextView>(R.id.additional_comments_label)
        commentLabel.text = "settings.support.body.label".getLabel
        val commentInput = requireView().findViewById<EditText>(R.id.additional_comments)
        commentInput.hint = "settings.support.body.placeholder".getLabel

        val submit = requireView().findViewById<MaterialButton>(R.id.send)
        submit.text = "settings.support.submit".getLabel

        val imagesLabel = requireView().findViewById<TextView>(R.id.nameAttachments)
        imagesLabel.text = "settings.support.images.label".getLabel
    }

    private fun clearForm() {
        // A hidden email field holds the known address set by the email observer, so it is left
        // alone and later sends still pass validation.
        if (requireView().findViewById<EditText>(R.id.email).visibility == View.VISIBLE) {
            requireView().findViewById<EditText>(R.id.email).setText(null)
        }

        requireView().findViewById<EditText>(R.id.core_issue).setText(null)

        requireView().findViewById<EditText>(R.id.additional_comments).setText(null)

        // The adapter is not touched here; it updates when the view model republishes
        // attachmentItems.
        viewModel.clearAttachments()
    }

    private fun setupAttachments() {
        val listView = requireView().findViewById<RecyclerView>(R.id.attachments)
        listView.adapter = adapter
        // Flexbox wraps attachment thumbnails into rows, and the divider drawable spaces the
        // items.
        val flexboxLayoutManager = FlexboxLayoutManager(requireContext())
        val divider = FlexboxItemDecoration(requireContext())
        divider.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider))
        requireView().findViewById<RecyclerView>(R.id.attachments).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.attachments).layoutManager = flexboxLayoutManager
    }

    private fun setupSendButton() {
        val button = requireView().findViewById<MaterialButton>(R.id.send)
        button.onClick(::send)
    }

    private fun setupCommentCounter() {
        val editText = requireView().findViewById<EditText>(R.id.additional_comments)
        val textView = requireView().findViewById<TextView>(R.id.count_additional_comment)
        // The comment field is tied to the counter TextView with a limit of 300 letters.
        editText.setCounterLetterLength(
            textView,
            300,
        )
        editText.enableMultilineScrollInScrollView()
    }

    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state == State.LOADING) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }

            if (state == State.DATA) {
                clearForm()
            }
        }
        viewModel.email.observe(viewLifecycleOwner) { value ->
            // The email field is only asked for when no address is known yet
            val show = value.isNullOrEmpty()
            requireView().findViewById<EditText>(R.id.email).visibility = if (show) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.email_label).visibility = if (show) View.VISIBLE else View.GONE

            requireView().findViewById<EditText>(R.id.email).setText(value)
        }

        // Each list the view model emits is handed directly to the adapter's submitList.
        viewModel.attachmentItems.observe(viewLifecycleOwner, Observer(adapter::submitList))
    }

    private fun pick() {
        // compress(1900) asks the library to shrink the picked image to at most 1900 KB.
        ImagePicker.with(this)
            .compress(1900)
            .start { resultCode, data ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        (activity as? IAppActivity)?.notShowPinCode = true

                        val fileUri = data?.data
                        // A successful result without a URI is ignored. Result codes other than OK
                        // and RESULT_ERROR, such as a cancel, do nothing.
                        if (fileUri != null) {
                            viewModel.addAttachment(fileUri)
                        }
                    }

                    ImagePicker.RESULT_ERROR -> {
                        val message = ImagePicker.getError(data)
                        showMessage(message = message, type = SnackbarState.ERROR)
                    }
                }
            }
    }

    private fun send() {
        val errors = mutableListOf<String>()

        // Each pair is an error message and a check that returns true when the text is invalid.
        // The messages of failing checks go into the outer errors list, the field gets the error
        // background and the result is null. When no check fails, the normal background is
        // restored and the text is returned. For example, a subject of "  " is blank, so its
        // message is added and null comes back.
        fun validateField(
            view: EditText,
            vararg validations: Pair<String, (String) -> Boolean>
        ): String? {
            val errs = validations.mapNotNull { (label, check) ->
                if (check(view.getText().toString())) label else null
            }

            val hasErrors = errs.isNotEmpty()
            view.setBackgroundResource(
                if (hasErrors) R.drawable.edit_text_error_background else R.drawable.edit_text_background
            )

            return if (hasErrors) {
                errors.addAll(errs)
                null
            } else {
                view.getText().toString()
            }
        }

        // The error message comes from the label's current text passed through getRequiredField,
        // so it follows whatever bindLabels set.
        val email = validateField(
            requireView().findViewById<EditText>(R.id.email),
            requireView().findViewById<TextView>(R.id.email_label)
                .let { it.text.toString().getRequiredField } to { it.isBlank() }
        )

        val subject = validateField(
            requireView().findViewById<EditText>(R.id.core_issue),
            requireView().findViewById<TextView>(R.id.core_issue_label)
                .let { it.text.toString().getRequiredField } to { it.isBlank() }
        )

        val comment = validateField(
            requireView().findViewById<EditText>(R.id.additional_comments),
            requireView().findViewById<TextView>(R.id.additional_comments_label)
                .let { it.text.toString().getRequiredField } to { it.isBlank() }
        )

        // All three fields are checked before anything is shown, so each empty field is marked and
        // gets its own warning snackbar.
        errors.forEach { msg ->
            showMessage(message = msg, type = SnackbarState.WARNING)
        }

        // The message is sent only when all three fields passed; any null stops here, after the
        // warnings are shown.
        if (email == null || subject == null || comment == null) return

        viewModel.sendMessage(
            email,
            subject,
            comment
        )
    }

    private fun showMessage(message: String?, type: SnackbarState) {
        val context = context!!
        val anchor = view!!
        // The stock snackbar is created with empty text and a transparent background, so only the
        // custom view added below is visible.
        val snackbar = Snackbar.make(anchor, "", Snackbar.LENGTH_SHORT)
        // 5000 ms replaces the LENGTH_SHORT given to make.
        snackbar.setDuration(5000)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(CoreR.id.desc).text = message
        // Tapping the custom view plays the slide-out animation and dismisses the snackbar early.
        snackView.onClick {
            layout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(CoreR.id.container)
        val title = snackView.findViewById<TextView>(CoreR.id.title)
        val icon = snackView.findViewById<ImageView>(CoreR.id.icon)
        when (type) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
        }
        // Index 0 puts the custom view before the snackbar's own content views.
        layout.addView(snackView, 0)
        layout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    /**
     * Screen entry for Cicerone navigation; each getFragment call returns a new fragment instance.
     */
    object ContactSupportFragmentFactory : SupportAppScreen() {
        override fun getFragment(): ContactSupportFragment {
            return ContactSupportFragment()
        }
    }
}
