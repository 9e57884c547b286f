/*
 * Drives Text2Speech through Robolectric's shadow of its TextToSpeech engine, calling the engine's
 * listeners by hand. It counts calls of the callback passed as the third argument, which ends the
 * reading.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import fr.jalrivex.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Text2SpeechTest {

    @Test
    fun speechThatFailsEndsTheReading() {
        var ended = 0
        val tts = Text2Speech(ApplicationProvider.getApplicationContext(), "One. Two", { ended++ })
        // An error on an utterance ends the reading at once, with exactly one call.
        shadowOf(tts.speech).utteranceProgressListener.onError("sentence")
        assertEquals(1, ended)
    }

    @Test
    fun textWithNothingToSayEndsTheReadingOnceTheEngineStarts() {
        var ended = 0
        val tts = Text2Speech(ApplicationProvider.getApplicationContext(), "", { ended++ })
        shadowOf(tts.speech).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Uses waitUntil because, for empty text, the end may come after onInit has returned.
        waitUntil { ended == 1 }
    }
}
