// Stands in for the Kotlin Android Extensions synthetic accessors of layout "activity".
package kotlinx.android.synthetic.main.activity

import android.app.Activity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import me.obvalor.R

val Activity.animationView: LottieAnimationView get() = findViewById(R.id.animationView)
val Activity.main_container: FrameLayout get() = findViewById(R.id.main_container)
