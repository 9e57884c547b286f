package com.elvavia.bonuskit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.elvavia.bonuskit.delegate.BonusDelegate
import java.lang.ref.WeakReference

/**
 * Plays one kind of bonus of a document. A bonus is a toc.json "bonus" entry: "type" names the
 * controller that plays it, "title" is shown in the bonus list, "pdfPages" (1-based) and
 * "entityId" place it in the document. The controller shows one remote button through its
 * delegate while it has bonuses to show; the button hands the delegate the bonus of the current
 * page or article, else the first one shown, and plays it. Views are only touched on the main thread.
 */
abstract class BonusController {

    /** A closable controller takes its remote off the screen when it is closed. */
    var closable: Boolean = true

    private var delegateReference: WeakReference<BonusDelegate>? = null
    protected val delegate: BonusDelegate?
        get() = delegateReference?.get()
    protected var documentUri: Uri? = null
    protected var remote: Button? = null
    protected val main = Handler(Looper.getMainLooper())

    private var bonuses: List<Map<String, Any>> = emptyList()
    private var predicate: (Map<String, Any>) -> Boolean = { true }
    // A page index (0-based) or an entity id.
    private var position: Any? = null

    /** The value of the "type" key of the bonuses this controller plays. */
    protected abstract val type: String

    /** The text of the remote button. */
    protected abstract fun label(): Int

    /** Plays the bonus: what the remote and the bonus list do. */
    protected abstract fun start(bonus: Map<String, Any>)

    /** This controller's bonuses that pass the last filter, in toc.json order. */
    internal val shown: List<Map<String, Any>>
        get() = bonuses.filter(predicate)

    /** The shown bonus at the current position, else the first shown. */
    protected val current: Map<String, Any>?
        get() = shown.let { shown -> shown.firstOrNull { atPosition(it) } ?: shown.firstOrNull() }

    fun setDelegate(delegate: WeakReference<BonusDelegate>) {
        delegateReference = delegate
    }

    /**
     * Keeps the bonuses of this controller's type from [bonuses], read from the document at [uri].
     * [position] is the page index shown at start; a position already set is kept.
     */
    open fun initBonuses(bonuses: ArrayList<Map<String, Any>>, uri: Uri, position: Int) {
        this.bonuses = bonuses.filter { it["type"] == type }
        this.documentUri = uri
        if (this.position == null) this.position = position
    }

    /** Shows only the bonuses that pass [predicate], from the next addRemotes and list on. */
    fun filter(predicate: (Map<String, Any>) -> Boolean) {
        this.predicate = predicate
    }

    fun setCurrentPosition(pageIndex: Int) {
        position = pageIndex
    }

    fun setCurrentPosition(entityId: String) {
        position = entityId
    }

    private fun atPosition(bonus: Map<String, Any>): Boolean = when (val at = position) {
        is Int -> (bonus["pdfPages"] as? List<*>)?.contains(at + 1) == true
        else -> at != null && bonus["entityId"] == at
    }

    /** Hands the remote button to the delegate when there is a bonus to show. */
    fun addRemotes() = onMain {
        val delegate = delegate ?: return@onMain
        if (shown.isEmpty()) return@onMain
        val remote = remote ?: createRemote(delegate.context()).also { remote = it }
        remote.setText(label())
        delegate.addRemoteToView(remote)
    }

    protected open fun createRemote(context: Context): Button = Button(context).apply {
        val height = context.resources.getDimensionPixelSize(R.dimen.remote_height)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END or Gravity.CENTER_VERTICAL
        )
        setOnClickListener { tap() }
    }

    /** What a tap on the remote does: as a pick in the list, it goes to the bonus and plays it. */
    protected open fun tap() {
        current?.let { pick(it) }
    }

    fun removeRemotes() = onMain {
        remote?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /** Runs [block] now on the main thread, else posts it there. */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    /** Opens the list of the shown bonuses; a tap there goes to the bonus and plays it. */
    fun openBonusActivity() {
        val context = delegate?.context() ?: return
        BonusListActivity.controller = WeakReference(this)
        context.startActivity(
            Intent(context, BonusListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    internal fun pick(bonus: Map<String, Any>) {
        delegate?.clickAt(bonus)
        start(bonus)
    }

    open fun close() {
        if (closable) removeRemotes()
    }

    /** Ends the controller: its remote goes and the delegate is told. */
    open fun release() {
        removeRemotes()
        bonuses = emptyList()
        delegate?.exit(this)
    }
}
