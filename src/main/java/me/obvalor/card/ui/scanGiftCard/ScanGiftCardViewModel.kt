/*
 * Confirms OCR text by requiring similar readings across consecutive scans, then asks the
 * repository to parse the confirmed text. onTextScanned collects readings in scannedTexts. When a
 * second or third reading is at least 75% similar to an earlier one, success starts the lookup.
 * handleScanData either fills selection directly or emits multipleResults so the user can choose.
 * The LiveData fields drive the UI's loading, error, rescan and reset states.
 */
package me.obvalor.card.ui.scanGiftCard

import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseActivityViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.ScanCardData
import me.obvalor.model.ScanCardSelect

class ScanGiftCardViewModel(
    private val giftCardOptions: GiftCardOptions?,
    val repository: ScanGiftCardRepository
) : BaseActivityViewModel() {

    /**
     * Holds the readings of the current attempt. It is cleared whenever the count reaches 3 or a
     * match succeeds, so it never grows past 3.
     */
    val scannedTexts = ArrayList<String>()
    private var scanJob: Job? = null

    val selection = ScanCardSelect()
    val scanError = PrivateLiveData(false)
    val scanEvent = PrivateLiveData<Unit>()
    val resetEvent = PrivateLiveData<Unit>()
    val loading = PrivateLiveData(false)
    val fillFormEvent = PrivateLiveData<Unit>()
    val multipleResults = PrivateLiveData<ScanCardData>()

    private fun handleScanData(item: ScanCardData) {
        // If every list has fewer than two entries, the single values go straight into selection.
        // Two or more entries in any list send the whole item to the user for a choice.
        if (item.cardNumbers.size < 2 && item.cardPins.size < 2 && item.cardUpcs.size < 2) {
            if (item.cardNumbers.isNotEmpty()) {
                selection.cardNumber = item.cardNumbers[0]
            }
            if (item.cardPins.isNotEmpty()) {
                selection.cardPin = item.cardPins[0]
            }
            if (item.cardUpcs.isNotEmpty()) {
                selection.cardUpc = item.cardUpcs[0]
            }
            fillFormEvent.data = Unit
        } else {
            multipleResults.data = item
        }
    }

    /**
     * Example: "1234-5678" and "1234 5679" clean to "12345678" and "12345679", giving distance 1
     * over length 8, which is 12.5%. toInt makes that 12, so the similarity is 88, at least 75,
     * and the result is true.
     */
    private fun isSimilarText(text1: String, text2: String): Boolean {
        val cleanText1 = text1.replace(Regex("[^A-Za-z0-9]"), "")
        val cleanText2 = text2.replace(Regex("[^A-Za-z0-9]"), "")

        if (cleanText1.isEmpty() || cleanText2.isEmpty()) return false

        val distance = levenshteinDistance(cleanText1, cleanText2)
        val length = max(cleanText1.length, cleanText2.length)

        val percentage: Double = (distance.toDouble() / length.toDouble()) * 100

        val percentageRounded = 100 - percentage.toInt()

        return when {
            percentageRounded < 75 -> false
            else -> true
        }
    }

    private fun levenshteinDistance(str1: String, str2: String): Int {
        val lenStr1 = str1.length
        val lenStr2 = str2.length

        // Keeps only two rows, so memory grows with str1's length alone.
        var prevRow = Array(lenStr1 + 1) { it }
        var currRow = Array(lenStr1 + 1) { 0 }

        for (j in 1..lenStr2) {
            currRow[0] = j
            for (i in 1..lenStr1) {
                currRow[i] = minOf(
                    currRow[i - 1] + 1,    // deletion
                    prevRow[i] + 1,   // insertion
                    prevRow[i - 1] + if (str1[i - 1] == str2[j - 1]) 0 else 1 // substitution
                )
            }
            // Swaps the rows, so the latest row is always prevRow. If str2 is empty, the loop
            // never runs and the result is str1's length.
            prevRow = currRow.also { currRow = prevRow }
        }
        return prevRow[lenStr1]
    }

    private fun resetScan() {
        scanError.data = false
        scannedTexts.clear()
        resetEvent.data = Unit
    }

    private fun startLookup(scannedText: String) {
        // Without options nothing happens, and loading is not set.
        val options = giftCardOptions ?: return
        options.scannedText = scannedText
        loading.data = true
        // While a lookup is running, no second job starts; loading stays true until the running
        // job finishes.
        if (scanJob?.isActive == true) return

        scanJob = launch {
            val result = repository.parseCard(options)
            when (result) {
                is Success -> {
                    loading.data = false
                    handleScanData(result.data.data)
                }

                is Failure -> {
                    loading.data = false
                    scanError.data = true
                }
            }
        }
    }

    private fun success(text: String?) {
        text ?: return
        startLookup(text)
        scanEvent.data = Unit
        // Cleared so the next reading begins a fresh attempt.
        scannedTexts.clear()
    }

    fun onTextScanned(scannedText: String) {
        loading.data = false
        val trimmedInput = scannedText.replace(Regex("[^A-Za-z0-9]"), "")
        if (trimmedInput.isEmpty()) {
            scanError.data = true
            return
        }

        // Compared before the new reading is added, so any match is an earlier reading, and that
        // earlier text is what gets looked up.
        val previousTextOrNull = scannedTexts.firstOrNull {
            isSimilarText(scannedText, it)
        }
        scannedTexts.add(scannedText)
        // One reading asks for another scan. Two unmatched readings show an error but are kept. A
        // third unmatched reading resets the attempt.
        when (scannedTexts.size) {
            1 -> scanEvent.data = Unit
            2 -> {
                if (previousTextOrNull != null) {
                    success(previousTextOrNull)
                } else {
                    scanError.data = true
                }
            }

            3 -> {
                if (previousTextOrNull != null) {
                    success(previousTextOrNull)
                } else {
                    resetScan()
                }
            }
        }

    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending lookup so it cannot post results after the view model is gone.
        scanJob?.cancel()
    }

    fun showLoading() {
        loading.data = true
    }
}
