package com.elvavia.bonuskit.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.widget.Button
import com.elvavia.adeliverycore.JNICore
import com.elvavia.bonuskit.BonusController
import com.elvavia.bonuskit.R
import java.io.File

/**
 * Plays the "audio" bonuses: the bonus's "file" names an entry of the document's article package
 * (xmlcontentv3.dat), copied to the cache and played with MediaPlayer. The remote plays and
 * pauses; while a bonus plays, the time closure gets its position in milliseconds every [TICK] ms,
 * and -1 once it ends or stops.
 */
class AudioBonusController : BonusController() {

    companion object {
        const val TICK = 250L
    }

    override val type = "audio"

    private var cover: Bitmap? = null
    private var timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)? = null
    private var player: MediaPlayer? = null
    private var playing: Map<String, Any>? = null

    private val tick = object : Runnable {
        override fun run() {
            val player = player ?: return
            playing?.let { timeIntervalClosure?.invoke(player.currentPosition.toLong(), it) }
            main.postDelayed(this, TICK)
        }
    }

    /** As initBonuses, with the document's [cover] on the remote and the time closure. */
    fun initBonuses(
        bonuses: ArrayList<Map<String, Any>>,
        uri: Uri,
        position: Int,
        cover: Bitmap?,
        timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)?,
    ) {
        this.cover = cover
        this.timeIntervalClosure = timeIntervalClosure
        initBonuses(bonuses, uri, position)
    }

    override fun label() =
        if (player?.isPlaying == true) R.string.bonuskit_pause else R.string.bonuskit_play

    override fun createRemote(context: Context): Button = super.createRemote(context).apply {
        cover?.let {
            val size = layoutParams.height
            setCompoundDrawables(
                BitmapDrawable(resources, it).apply { setBounds(0, 0, size * it.width / it.height, size) },
                null, null, null
            )
        }
    }

    override fun tap() {
        if (player?.isPlaying == true) {
            player?.pause()
            main.removeCallbacks(tick)
            changed()
        } else {
            super.tap()
        }
    }

    /** Resumes the bonus loaded, else stops it and starts [bonus] from its beginning. */
    override fun start(bonus: Map<String, Any>) {
        if (bonus != playing) {
            stopBonus()
            val file = extract(bonus["file"].toString()) ?: return
            player = MediaPlayer().apply {
                setDataSource(file.path)
                setOnCompletionListener {
                    stopBonus()
                    changed()
                }
                prepare()
            }
            playing = bonus
        }
        player?.start()
        main.removeCallbacks(tick)
        main.post(tick)
        changed()
        delegate?.current(bonus)
    }

    private fun stopBonus() {
        main.removeCallbacks(tick)
        player?.release()
        player = null
        playing?.let { timeIntervalClosure?.invoke(-1, it) }
        playing = null
    }

    private fun changed() {
        remote?.setText(label())
        delegate?.playingChange()
    }

    /** Copies the entry [name] of the document's article package to the cache; null if absent. */
    private fun extract(name: String): File? {
        val context = delegate?.context() ?: return null
        val archive = JNICore.openArchive(documentUri?.encodedPath ?: return null, JNICore.DlyArchiveOpenType.FULL)
        val articles = JNICore.getZipSubFile(archive, "xmlcontentv3.dat")
        try {
            val index = if (JNICore.zipSubFileOpen(articles) == 1) JNICore.zipSubFileGetFileIndex(articles, name) else -1
            val bytes = (if (index > -1) JNICore.zipSubFileReadFile(articles, index) else null) ?: return null
            return File(context.cacheDir, "bonus-" + name.substringAfterLast('/')).apply { writeBytes(bytes) }
        } finally {
            JNICore.releaseSubFile(articles)
            JNICore.closeArchive(archive)
        }
    }

    override fun close() {
        stopBonus()
        changed()
        super.close()
    }

    override fun release() {
        stopBonus()
        super.release()
    }
}
