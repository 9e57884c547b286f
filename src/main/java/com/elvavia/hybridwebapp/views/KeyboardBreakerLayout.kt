package com.elvavia.hybridwebapp.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Root of the kiosk's layout (id container), screenshotted by the page transitions.
 */
class KeyboardBreakerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr)
