/*
 * Starts a scanning screen from a fragment and routes whatever it returns into the subclass's
 * form. openScanGiftCard launches ScanGiftCardActivity for a result inside the lifecycle scope and
 * passes giftCardOptions along. For each non-null value in the returned ScanCardSelect it calls
 * fillCardNumber, fillCardPin or fillCardUpc, which subclasses must supply. It then shows an error
 * snackbar if the result asks for one.
 */
package me.obvalor.card.ui.scanGiftCard

import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import com.github.florent37.inlineactivityresult.kotlin.coroutines.startForResult
import me.obvalor.core.BaseFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.showSnackbar
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.ScanCardSelect
import timber.log.Timber

abstract class BaseScanGiftCardFragment(@LayoutRes contentLayoutId: Int) :
    BaseFragment(contentLayoutId) {

    /**
     * Must be set before openScanGiftCard runs, because it is read when the intent is built; a
     * null value is sent as the extra unchanged.
     */
    var giftCardOptions: GiftCardOptions? = null

    abstract fun fillCardNumber(cardNumber: String)

    abstract fun fillCardPin(cardPin: String)

    abstract fun fillCardUpc(cardUpc: String)

    fun openScanGiftCard() {
        lifecycleScope.launchWhenCreated {
            (activity as? IAppActivity)?.notShowPinCode = true
            val intent = Intent(context, ScanGiftCardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("gift_card_option", giftCardOptions)
            // If the launch throws, the error is logged and the coroutine ends without touching
            // the form.
            val result = try {
                startForResult(intent)
            } catch (e: Exception) {
                Timber.e(e)
                return@launchWhenCreated
            }
            // A cancelled screen or a missing extra gives null here, so no field is filled and no
            // snackbar appears.
            val selection = result.data?.getSerializableExtra("scan_card_select") as ScanCardSelect?
            selection?.let {
                it.cardNumber?.let { number ->
                    fillCardNumber(number)
                }

                it.cardPin?.let { pin ->
                    fillCardPin(pin)
                }

                it.cardUpc?.let {  upc->
                    fillCardUpc(upc)
                }

                // Checked after the fills, so the error snackbar can appear even when some fields
                // were already filled.
                if (it.isShowError) {
                    showSnackbar("ocr.scan.alert".getLabel, SnackbarState.ERROR)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
