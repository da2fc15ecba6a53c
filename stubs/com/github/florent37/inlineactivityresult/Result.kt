// Stands in for the inline activity result library (com.github.florent37.inlineactivityresult.Result): what a started
// activity returned.
package com.github.florent37.inlineactivityresult

import android.content.Intent

class Result(val resultCode: Int, val data: Intent?)
