/*
 * Checks the bonus remotes the kiosk adds to the reader: one button per bonus controller, placed
 * directly in the reader window's decor view. The controllers are set up apart from the reader, so
 * remotes() runs the main looper and polls until the button texts match. It returns the last texts
 * seen, so a failed assertion shows them. Tests then drive page changes, the bonus list and a tap
 * on a remote, and read the page index the PDF fragment shows.
 */
package com.elvavia.hybridwebapp.tools

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import com.elvavia.bonuskit.BonusListActivity
import com.elvavia.bonuskit.R
import com.elvavia.datamanager.Document
import com.elvavia.pdfreader.ui.ReaderStart
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The bonuses of the sample issue (an audio bonus on page 3, a link bonus on page 4), handed by the
 * reader to the kiosk's HybridAppReader and HybridAppBonus when the page opens the issue.
 */
@RunWith(RobolectricTestRunner::class)
class HybridAppBonusTest {

    @get:Rule
    val start = ReaderStart()

    /** The remote buttons in the reader's root view. */
    private fun buttons(reader: Activity): List<Button> {
        // Only direct children of the decor view are looked at, which is where the remotes sit.
        // Buttons deeper in the layout are not counted.
        val root = reader.window.decorView as ViewGroup
        return (0 until root.childCount).map(root::getChildAt).filterIsInstance<Button>()
    }

    /** The remotes' texts in the reader's root view, once they are [expected]: the controllers are set up apart. */
    private fun remotes(reader: Activity, expected: List<String>): List<String> {
        var texts = emptyList<String>()
        // Allows at most 200 rounds, each with 20 ms of looper time plus 20 ms of real sleep,
        // about 8 s in all, for work on other threads to post back.
        for (attempt in 1..200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            texts = buttons(reader).map { it.text.toString() }
            if (texts == expected) break
            Thread.sleep(20)
        }
        return texts
    }

    @Test
    fun openingTheReaderAddsOneRemotePerController() {
        val reader = start.open()

        // The sample has an audio bonus and a link bonus, so opening the reader on page 1 shows
        // both remotes.
        assertEquals(listOf("Play", "Open link"), remotes(reader, listOf("Play", "Open link")))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cover for real
    fun aCoverCachedEmptyLeavesTheRemotesWithoutIt() {
        start.open()
        // a download cut short left the cached cover empty
        val cover = File(URL(Document.documentsFolderRootPath).path, "${start.kiosk.reader.currentDocument!!.uniqueId}.jpg")
        start.reader.get().onBackPressedDispatcher.onBackPressed()
        start.idle()
        // The reader is closed and destroyed before the file is emptied, so the next open reads
        // the empty cover.
        start.reader.pause().stop().destroy()
        cover.writeBytes(ByteArray(0))

        val reader = start.open()
        assertEquals(listOf("Play", "Open link"), remotes(reader, listOf("Play", "Open link")))
        // The first remote still shows, but with no left drawable, since the empty cover gives no
        // image.
        assertEquals(null, buttons(reader).first().compoundDrawables[0])
    }

    @Test
    fun changingPageShowsTheRemotesOfThatPageOnly() {
        // Setting delta on both makes the remotes follow the current page.
        start.kiosk.bonus.setting = BonusSetting(BonusListBehaviour.delta, BonusListBehaviour.delta)
        val reader = start.open()

        // Page indexes start at 0: index 2 is page 3 with the audio bonus, and index 3 is page 4
        // with the link.
        reader.fragpdf?.setPageIndex(2, false)
        assertEquals(listOf("Play"), remotes(reader, listOf("Play")))
        reader.fragpdf?.setPageIndex(3, false)
        assertEquals(listOf("Open link"), remotes(reader, listOf("Open link")))
    }

    @Test
    fun aBonusPickedInTheListMovesTheReaderToItsPage() {
        val reader = start.open()
        remotes(reader, listOf("Play", "Open link"))

        // The second controller is the link bonus. Opening its list starts BonusListActivity,
        // which is built from the intent recorded on the context.
        start.kiosk.bonus.bonusControllers[1].openBonusActivity()
        val list = Robolectric.buildActivity(BonusListActivity::class.java, shadowOf(start.context).nextStartedActivity)
            .setup().get().findViewById<ListView>(R.id.bonusList)
        assertEquals("All the market stalls", list.adapter.getItem(0))
        // Picking the first entry opens its link with ACTION_VIEW. After 600 ms of looper time,
        // the reader is on index 3, which is page 4.
        list.performItemClick(null, 0, 0)

        assertEquals(Intent.ACTION_VIEW, shadowOf(start.context).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(3, reader.fragpdf?.pspdffragment?.pageIndex)
    }

    @Test
    fun aTapOnTheRemoteOfABonusOfAnotherPageGoesToItsPageAndPlaysIt() {
        // Gives every data source a 1000 ms duration, so the shadow MediaPlayer can prepare and
        // play the audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val reader = start.open()
        remotes(reader, listOf("Play", "Open link"))

        // on page 1, the audio remote plays the bonus of page 3
        buttons(reader).first().performClick()
        // Playing turns the remote's text to Pause. After 600 ms of looper time, the reader is on
        // index 2, the audio's page 3.
        assertEquals(listOf("Pause", "Open link"), remotes(reader, listOf("Pause", "Open link")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(2, reader.fragpdf?.pspdffragment?.pageIndex)
    }
}
