// Stands in for the inline activity result library (com.github.florent37.inlineactivityresult.kotlin
// .InlineActivityResultException): thrown when the started activity did not return RESULT_OK.
package com.github.florent37.inlineactivityresult.kotlin

import com.github.florent37.inlineactivityresult.Result

class InlineActivityResultException(val result: Result) : Exception("result code ${result.resultCode}")
