/*
 * Shows the username login field. It sets a hint taken from the label lookup, then copies the text
 * into the LoginViewModel after every edit. When the fragment's menu visibility is turned off, the
 * field is emptied. The view model comes from the parent fragment when one exists, otherwise from
 * this fragment.
 */
package me.obvalor.auth.ui.login.inputs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import me.obvalor.auth.ui.login.LoginViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.custom.Input
import me.obvalor.di.LayoutIds
import me.obvalor.di.ViewIds
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class UsernameLoginFragment : BaseFragment(
        layoutRes = LayoutIds.fragmentUsernameLogin) {

   // shared with the parent fragment when there is one
   override val viewModel: LoginViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment ?: this) })

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)

      // The hint comes from the label key, so its wording depends on whatever getLabel returns for
      // that key.
      requireView().findViewById<Input>(ViewIds.usernameLoginInput).editText?.hint = "fields.username-placeholder".getLabel

      requireView().findViewById<Input>(ViewIds.usernameLoginInput).editText?.addTextChangedListener(object : TextWatcher {

         override fun afterTextChanged(s: Editable?) {

            // The text is stored untrimmed, so leading or trailing spaces reach the view model.
            viewModel.username = s.toString()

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

         // view is null before creation or after destruction, so this guard keeps requireView from
         // throwing; clearing sets username to "" through the watcher.
         if (view?.findViewById<Input>(ViewIds.usernameLoginInput) != null) {
            requireView().findViewById<Input>(ViewIds.usernameLoginInput).editText?.text?.clear()
         }

      }
   }

   override fun onDestroyView() {
      super.onDestroyView()
   }
}
