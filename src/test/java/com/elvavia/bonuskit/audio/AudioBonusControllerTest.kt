/*
 * Runs the audio bonus controller under Robolectric against an issue built from sample files, with
 * a fake media player whose clips last 1000 ms. The test feeds it three bonuses, moves to a page
 * and collects the remote views it hands the delegate. It then clicks the single remote and
 * advances the main looper to watch the time callback.
 */
package com.elvavia.bonuskit.audio

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.elvavia.bonuskit.BonusController
import com.elvavia.bonuskit.delegate.BonusDelegate
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import localserver.DlyBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioBonusControllerTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val remotes = mutableListOf<View>()
    /**
     * This delegate only records the views passed to addRemoteToView and ignores the other calls;
     * context() supplies the Robolectric application.
     */
    private val delegate = object : BonusDelegate {
        override fun addRemoteToView(view: View) { remotes.add(view) }
        override fun clickAt(bonus: Map<String, Any>) {}
        override fun context(): Context = context
        override fun exit(controller: BonusController?) {}
        override fun current(info: Map<String, Any>) {}
        override fun playingChange() {}
    }

    @Test
    fun theRemotePlaysTheBonusOfThePageAndReportsItsTimeUntilItEnds() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val dly = DlyBuilder.build(File("stubs/samples/issue-1"), File(context.cacheDir, "issue.dly"))
        // Two audio bonuses on pages 2 and 3 and a link on page 3: the test expects only the audio
        // one on page 3 to get a remote at position 2.
        val other = hashMapOf<String, Any>("type" to "audio", "file" to "Bonus/tone.wav", "pdfPages" to arrayListOf(2))
        val bonus = hashMapOf<String, Any>("type" to "audio", "file" to "Bonus/tone.wav", "pdfPages" to arrayListOf(3))
        val link = hashMapOf<String, Any>("type" to "link", "url" to "https://store.example/", "pdfPages" to arrayListOf(3))
        val times = mutableListOf<Pair<Long, Map<String, Any>>>()

        val controller = AudioBonusController()
        controller.setDelegate(WeakReference(delegate))
        controller.initBonuses(
            arrayListOf(other, link, bonus), Uri.fromFile(dly), 0,
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888)
        ) { time, played -> times.add(time to played) }
        controller.setCurrentPosition(2)
        controller.addRemotes()
        assertEquals(1, remotes.size)

        remotes[0].performClick()
        // Advancing 600 ms, less than the 1000 ms clip, keeps playback running so the callback has
        // reported times without reaching the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(times.size >= 2)
        assertTrue(times.all { it.second === bonus })
        assertTrue(times.zipWithNext().all { (a, b) -> b.first > a.first })

        // Another 600 ms takes the clock past 1000 ms, so the clip completes and the last report
        // is -1 with the bonus that played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(-1L to bonus, times.last())
    }
}
