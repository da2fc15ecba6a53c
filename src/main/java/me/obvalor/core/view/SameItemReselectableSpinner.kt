/*
 * Makes a spinner report a selection even when the chosen position is already selected, by calling
 * the listener itself before delegating to the base setSelection.
 */
package me.obvalor.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

class SameItemReselectableSpinner(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {
    
    private fun processSelection(position: Int) {
        if (position == selectedItemPosition && onItemSelectedListener != null) {
            onItemSelectedListener!!.onItemSelected(this, selectedView, position, selectedItemId)
        }
    }

    override fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener?) {
        // Resets to position 0 without animation while the previous listener, if any, is still
        // attached.
        setSelection(0, false);
        super.setOnItemSelectedListener(listener)
    }

    override fun setSelection(position: Int) {
        processSelection(position)
        super.setSelection(position)
    }
    
    override fun setSelection(position: Int, animate: Boolean) {
        processSelection(position)
        super.setSelection(position, animate)
    }
}
