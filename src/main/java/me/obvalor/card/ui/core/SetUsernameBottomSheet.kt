/*
 * A bottom sheet that lets the user either set a first username or view and change an existing
 * one, choosing the mode by whether the stored username is empty. The init block binds views,
 * picks the mode, wires the clicks, and mirrors the view model's loading state onto the host
 * fragment's loading dialog. The save button's current label acts as the state: the change label
 * reveals and enables the field, and the save label validates the name and sends it to the view
 * model. Callers pass the current name through setCurrentUsername and restore the mode after
 * closing with onDismissed.
 */
package me.obvalor.card.ui.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obvalor.card.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.LoadingDialog
import me.obvalor.core.State
import me.obvalor.core.domain.MessageType
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.hide
import me.obvalor.core.isValidUserName
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.show
import me.obvalor.core.view.CutCopyPasteEditText

class SetUsernameBottomSheet(
	private val fragment: Fragment,
	private val viewModel: ObvaLorViewModel,
) : BottomSheetDialog(fragment.requireContext(), R.style.themeBlackSheet) {
	private lateinit var exitImage: ImageView
	private lateinit var titleText: TextView
	private lateinit var descriptionText: TextView
	private lateinit var userNameEditText: CutCopyPasteEditText
	private lateinit var saveButton: Button
	private lateinit var logoutView: TextView
	/**
	 * The host fragment must be a BaseFragment; the cast runs on first use, when a LOADING, DATA
	 * or ERROR state arrives, not at construction.
	 */
	private val loadingDialog: LoadingDialog by lazy { (fragment as BaseFragment).loadingDialog }
	/**
	 * An empty value means no username exists yet, which sends updateMode to the set mode.
	 */
	private var username = ""

	private val contentView: View =
		LayoutInflater.from(context).inflate(R.layout.bottom_sheet_set_username, null, false)

	init {
		fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
		// Views must be bound before updateMode, because both mode methods touch the lateinit
		// views.
		bindViews()
		updateMode()
		bindActions()
		logoutView.onClick {
			getViewModel().logout()
			dismiss()
		}

		// The fragment is the lifecycle owner, and states other than these three leave the dialog
		// as it is.
		viewModel.stateData.observe(fragment) { state ->
			when (state) {
				State.LOADING -> loadingDialog.show()
				State.DATA -> loadingDialog.dismiss()
				State.ERROR -> loadingDialog.dismiss()
				else -> {}
			}
		}

		setContentView(contentView)
	}

	private fun readInputAndSubmit() {
		// Trimming removes only surrounding whitespace, so inner spaces still reach
		// isValidUserName.
		val username = userNameEditText.text.toString().trim()
		validateAndSubmit(username)
	}

	private fun validateAndSubmit(username: String) {
		// Blank is checked first, so input of "   " trims to "" and shows the required-field
		// message rather than the format message.
		if (username.isBlank()) {
			userNameEditText.background = ContextCompat.getDrawable(
				userNameEditText.context,
				me.obvalor.core.R.drawable.design_edit_text_error
			)
			viewModel.showMessage(
				"fields.username".getLabel.getRequiredField,
				MessageType.WARNING
			)
			return
		}
		if (!username.isValidUserName()) {
			userNameEditText.background = ContextCompat.getDrawable(
				userNameEditText.context,
				me.obvalor.core.R.drawable.design_edit_text_error
			)
			viewModel.showMessage("validation.username".getLabel, MessageType.WARNING)
			return
		}

		viewModel.updateUsername(username)
	}

	private fun showSetUsernameMode() {
		logoutView.text = "actions.do_logout".getLabel

		titleText.text = "main-screen.set-username.title".getLabel
		saveButton.text = "main-screen.username.do_save".getLabel
		descriptionText.text = "main-screen.set-username.description".getLabel
		userNameEditText.hint = "fields.username-placeholder".getLabel
		// In set mode there is no close icon and the sheet can't be cancelled, so the user must
		// save or log out.
		exitImage.hide()
		logoutView.show()
		userNameEditText.isEnabled = true
		userNameEditText.text?.clear()
		setCancelable(false)
	}

	private fun showChangeUsernameMode() {
		logoutView.hide()
		exitImage.show()
		// The field stays hidden until the change label is tapped, and its hint shows the current
		// name.
		userNameEditText.hide()
		userNameEditText.hint = username
		setCancelable(true)
		userNameEditText.setHintTextColor(
			ContextCompat.getColor(fragment.requireContext(), R.color.username_hint)
		)
		userNameEditText.background =
			ContextCompat.getDrawable(fragment.requireContext(), R.drawable.coc999WhiteEditText)
		titleText.text = "main-screen.username.title".getLabel
		descriptionText.text = ("main-screen.username.description".getLabel + "\n")
			.plus(
				("main-screen.username.your-username-is".getLabel)
					.replace("{username}", username)
			)
		saveButton.text = "main-screen.username.do_change".getLabel
	}

	private fun bindActions() {
		saveButton.onClick {
			// Both branches compare localized labels, so do_change and do_save must resolve to
			// different text or the save branch can't be reached.
			if (saveButton.text == "main-screen.username.do_change".getLabel) {
				userNameEditText.visibility = View.VISIBLE
				userNameEditText.isEnabled = true
				userNameEditText.background = ContextCompat.getDrawable(
					contentView.context,
					R.drawable.coc999EditText
				)
				userNameEditText.requestFocus()
				saveButton.text = "main-screen.username.do_save".getLabel
				val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.showSoftInput(userNameEditText, InputMethodManager.SHOW_IMPLICIT)
			} else if (saveButton.text == "main-screen.username.do_save".getLabel) {
				readInputAndSubmit()
			}
		}

		// Pasted text loses all whitespace and replaces the whole field, so "ab c" becomes "abc",
		// with the cursor moved to the end.
		userNameEditText.onPastListener { pasteContent ->
			val newContent = pasteContent.removeAllWhiteSpaceCharacters()
			userNameEditText.setText(newContent)
			userNameEditText.text?.let { text ->
				if (text.isNotEmpty())
					userNameEditText.setSelection(text.length)
			}
		}
		exitImage.onClick { dismiss() }
	}

	private fun bindViews() {
		with(contentView) {
			exitImage = findViewById(R.id.exit_im)
			titleText = findViewById(R.id.title_tv)
			logoutView = findViewById(R.id.logout)
			descriptionText = findViewById(R.id.description_tv)
			userNameEditText = findViewById(R.id.username_et)
			saveButton = findViewById(R.id.save_tv)
			// The field starts disabled; set mode enables it, while change mode leaves it disabled
			// until the button is tapped.
			userNameEditText.isEnabled = false
		}
	}

	private fun updateMode() {
		if (username.isEmpty()) {
			showSetUsernameMode()
		} else {
			showChangeUsernameMode()
		}
	}

	fun getViewModel() = viewModel

	fun onDismissed() {
		// Re-applying the mode returns a half-finished edit to the read-only change view, or to
		// the set view if no name is stored.
		updateMode()
	}

	/**
	 * The stored username is not changed here, so with an empty name the placeholder in the
	 * description is replaced by "".
	 */
	fun switchToChangeMode() {
		saveButton.text = "main-screen.username.do_change".getLabel
		showChangeUsernameMode()
	}

	fun setCurrentUsername(username: String) {
		this.username = username
		userNameEditText.text?.clear()
		userNameEditText.hint = username
		descriptionText.text = "main-screen.username.your-username-is".getLabel
			.replace("{username}", this.username)
		saveButton.text = "main-screen.username.do_change".getLabel
		// In change mode, updateMode overwrites the description set just above with the longer
		// two-line text.
		updateMode()
	}
}
