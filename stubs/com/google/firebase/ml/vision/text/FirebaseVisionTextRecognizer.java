// Stands in for Firebase ML Vision (com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer). No served package
// reads printed text, so this plain stand-in reads the text that a barcode in the image carries (decoded with zxing,
// any format); the text is empty when the image holds none.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.List;

public class FirebaseVisionTextRecognizer {
    private final FirebaseVisionBarcodeDetector barcodeDetector =
            new FirebaseVisionBarcodeDetector(new FirebaseVisionBarcodeDetectorOptions.Builder().build());

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = barcodeDetector.detectInImage(image).getResult();
        return Tasks.forResult(new FirebaseVisionText(barcodes.isEmpty() ? "" : barcodes.get(0).getRawValue()));
    }

    public void close() {
        barcodeDetector.close();
    }
}
