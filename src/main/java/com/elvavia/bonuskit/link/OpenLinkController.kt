package com.elvavia.bonuskit.link

import android.content.Intent
import android.net.Uri
import com.elvavia.bonuskit.BonusController
import com.elvavia.bonuskit.R

/**
 * Plays the "link" bonuses: the bonus's "url" opens in the app that handles it.
 */
class OpenLinkController : BonusController() {

    override val type = "link"

    override fun label() = R.string.bonuskit_open_link

    override fun start(bonus: Map<String, Any>) {
        val delegate = delegate ?: return
        delegate.context().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(bonus["url"].toString()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        delegate.current(bonus)
    }
}
