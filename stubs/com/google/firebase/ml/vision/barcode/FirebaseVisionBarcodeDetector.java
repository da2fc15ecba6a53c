// Stands in for Firebase ML Vision (com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector): decodes the
// image's barcode with zxing; the task's list is empty when none is found. close() has nothing to release.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        int formats = options.getFormats();
        // Firebase also detects Data Matrix, PDF417 and Aztec. The bits for those are dropped
        // here.
        if (formats != 0) {
            List<BarcodeFormat> possible = new ArrayList<>();
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_CODE_128, BarcodeFormat.CODE_128);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_CODE_39, BarcodeFormat.CODE_39);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_CODE_93, BarcodeFormat.CODE_93);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_CODABAR, BarcodeFormat.CODABAR);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_EAN_13, BarcodeFormat.EAN_13);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_EAN_8, BarcodeFormat.EAN_8);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_ITF, BarcodeFormat.ITF);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_UPC_A, BarcodeFormat.UPC_A);
            addIf(possible, formats, FirebaseVisionBarcode.FORMAT_UPC_E, BarcodeFormat.UPC_E);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
    }

    private static void addIf(List<BarcodeFormat> possible, int formats, int format, BarcodeFormat zxingFormat) {
        if ((formats & format) != 0) {
            possible.add(zxingFormat);
        }
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // Decodes at most one barcode per image, where Firebase lists every barcode it finds.
            // The returned task is already complete rather than running in the background.
            String text = new MultiFormatReader().decode(binaryBitmap, hints).getText();
            return Tasks.forResult(Collections.singletonList(new FirebaseVisionBarcode(text)));
        } catch (ReaderException e) {
            return Tasks.forResult(Collections.<FirebaseVisionBarcode>emptyList());
        }
    }

    // Holds no native resources to release.
    public void close() {
    }
}
