/*
 * Shows the email login field: it sets the hint and an email keyboard on the custom Input's edit
 * text, and copies the trimmed text into the LoginViewModel after every edit. When the fragment's
 * menu visibility is switched off, it empties the field. Each access looks the view up again by
 * id, so nothing is cached between lifecycle calls.
 */
package me.obvalor.auth.ui.login.inputs

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import me.obvalor.auth.ui.login.LoginViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.custom.Input
import me.obvalor.di.LayoutIds
import me.obvalor.di.ViewIds
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EmailLoginFragment : BaseFragment(
        layoutRes = LayoutIds.fragmentEmailLogin) {

   // shared with the parent fragment when there is one
   override val viewModel: LoginViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment ?: this) })

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)

      requireView().findViewById<Input>(ViewIds.emailLoginInput).editText?.hint = "fields.email-placeholder".getLabel
      // The bitwise or combines the text class with the email variation, so the keyboard offers
      // email-friendly keys.
      requireView().findViewById<Input>(ViewIds.emailLoginInput).editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

      requireView().findViewById<Input>(ViewIds.emailLoginInput).editText?.addTextChangedListener(object : TextWatcher {

         override fun afterTextChanged(s: Editable?) {

            viewModel.email = s.toString().trim()

         }

         override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
         }

         override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
         }
      })

   }

   override fun setMenuVisibility(visible: Boolean) {
      super.setMenuVisibility(visible)

      // clearing fragment views - on hidden
      if (!visible) {

         // view is null before the view exists or after it is destroyed, and requireView would
         // throw then, so this check comes first.
         if (view?.findViewById<Input>(ViewIds.emailLoginInput) != null) {
            requireView().findViewById<Input>(ViewIds.emailLoginInput).editText?.text?.clear()
         }

      }
   }

   override fun onDestroyView() {
      super.onDestroyView()
   }
}
