/*
 * Shows the phone login field. It passes the holder, country picker, card and edit text to
 * setInputInternationalNumber, then watches the edit text. After each edit it caps the input at
 * the hint's length and copies the text, that length and the picker's full code into the
 * LoginViewModel. phoneLength is also set once at setup, so it has a value before any typing. When
 * the menu visibility is turned off, the field is emptied.
 */
package me.obvalor.auth.ui.login.inputs

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import com.hbb20.CountryCodePicker
import me.obvalor.auth.ui.login.LoginViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.di.LayoutIds
import me.obvalor.di.ViewIds
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PhoneLoginFragment : BaseFragment(
      layoutRes = LayoutIds.fragmentPhoneLogin) {

   // shared with the parent fragment when there is one
   override val viewModel: LoginViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment ?: this) })

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)

      setInputInternationalNumber(
            requireView().findViewById<LinearLayout>(ViewIds.phoneInputHolder),
            requireView().findViewById(ViewIds.ccp),
            requireView().findViewById(ViewIds.cardPhoneNumber),
            requireView().findViewById(ViewIds.editTextPhone)
      )

      requireView().findViewById<EditText>(ViewIds.editTextPhone).addTextChangedListener(object : TextWatcher {
         override fun afterTextChanged(s: Editable?) {

            // Hint: reset the length filter to the hint's length
            requireView().findViewById<EditText>(ViewIds.editTextPhone).filters =
                  arrayOf<InputFilter>(
                        InputFilter.LengthFilter(
                              requireView().findViewById<EditText>(ViewIds.editTextPhone).hint.length))

            // Set phone data in viewModel
            viewModel.phone = s.toString()
            viewModel.phoneLength = requireView().findViewById<EditText>(ViewIds.editTextPhone).hint.length
            // The code is read only when the text changes, so picking another country without
            // editing the number leaves phoneCode unchanged here.
            viewModel.phoneCode = requireView().findViewById<CountryCodePicker>(ViewIds.ccp).fullNumberWithPlus
         }

         override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

         }

         override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

         }
      })

      // This runs once before any edit, so phoneLength holds the hint length even if the user
      // never types.
      viewModel.phoneLength = requireView().findViewById<EditText>(ViewIds.editTextPhone).hint.length
   }

   override fun setMenuVisibility(visible: Boolean) {
      super.setMenuVisibility(visible)

      // clearing fragment views - on hidden
      if (!visible) {

         // This guards against a missing view, on which requireView would throw; clearing also
         // fires the watcher, so phone becomes "".
         if (view?.findViewById<EditText>(ViewIds.editTextPhone) != null) {
            requireView().findViewById<EditText>(ViewIds.editTextPhone).text.clear()
         }

      }
   }

   override fun onDestroyView() {
      super.onDestroyView()
   }
}
