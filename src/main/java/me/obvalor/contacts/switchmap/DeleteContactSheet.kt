/*
 * Shows a bottom sheet that confirms deleting one email or phone entry. In init, contactType picks
 * the label keys for the title, submit text and description, then init wires the close and delete
 * taps and finally sets the inflated layout as the content. Delete sends the item and its position
 * to the callback that matches the type.
 */
package me.obvalor.contacts.switchmap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Locale
import me.obvalor.core.ContactType
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.data.LayoutIds
import me.obvalor.data.MainLayoutIds
import me.obvalor.data.MainStyleIds

class DeleteContactSheet(
    context: Context,
    private val item: String,
    private val pos: Int,
    private val contactType: ContactType,
    private val deletePhoneClickListener: (String,Int) -> Unit,
    private val deleteEmailClickListener: (String,Int) -> Unit
) : BottomSheetDialog(context, MainStyleIds.mainStyleId) {

    /**
     * Inflated without a parent, so it is attached only by setContentView at the end of init.
     */
    private var contentView: View = LayoutInflater.from(context).inflate(LayoutIds.contactSheetLayout, null, false)

    private var desc: TextView = contentView.findViewById(MainLayoutIds.sheetDescription)
    private var exit: ImageView = contentView.findViewById(MainLayoutIds.sheetClose)
    private var title: TextView = contentView.findViewById(MainLayoutIds.sheetTitle)
    private var delete: Button = contentView.findViewById(MainLayoutIds.delete)

    private var fieldLabel=""
    init {
        if (contactType==ContactType.EMAIL){
            title.text = "settings.email.delete.title".getLabel
            fieldLabel = "fields.email".getLabel
            delete.text = "settings.email.delete.submit".getLabel.lowercase(Locale.getDefault())
            // The {value} placeholder is replaced with the field label; for example, a template
            // "Delete {value}" with the label "email" gives "Delete email".
            val description = "settings.email.delete.description".getLabel.replace("{value}",fieldLabel)
            desc.text = description
        }
        else{
            title.text = "settings.phone.delete.title".getLabel
            fieldLabel = "fields.phonenumber".getLabel.lowercase(Locale.getDefault())
            delete.text = "settings.phone.delete.submit".getLabel
            val description = "settings.phone.delete.description".getLabel.replace("{value}",fieldLabel)
            desc.text = description
        }

        exit.onClick {
            dismiss()
        }

        // Delete does not dismiss the sheet itself.
        delete.onClick {
            dispatchDelete(item)
        }

        setContentView(contentView)
    }

    private fun dispatchDelete(value: String) {
        // Any type other than EMAIL or PHONE makes delete do nothing.
        when (contactType) {
            ContactType.EMAIL -> deleteEmailClickListener(value,pos)
            ContactType.PHONE -> deletePhoneClickListener(value,pos)
            else -> {}
        }
    }
}
