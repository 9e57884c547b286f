package com.elvavia.bonuskit.delegate

import android.content.Context
import android.view.View
import com.elvavia.bonuskit.BonusController

/**
 * The host of the bonus controllers: it shows their remotes, moves its reader to a bonus and hears
 * what they play. Controllers hold it weakly.
 */
interface BonusDelegate {
    /** Shows a controller's remote button; the view carries FrameLayout params of remote_height. */
    fun addRemoteToView(view: View)

    /** A bonus was picked in the bonus list. */
    fun clickAt(bonus: Map<String, Any>)

    /** The context the controllers start activities and build views with. */
    fun context(): Context

    /** The controller was released and is not to be used again. */
    fun exit(controller: BonusController?)

    /** The bonus a controller has started. */
    fun current(info: Map<String, Any>)

    /** A controller started or stopped playing. */
    fun playingChange()
}
