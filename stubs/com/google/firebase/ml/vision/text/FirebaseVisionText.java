// Stands in for Firebase ML Vision (com.google.firebase.ml.vision.text.FirebaseVisionText): the text read.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionText {
    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
