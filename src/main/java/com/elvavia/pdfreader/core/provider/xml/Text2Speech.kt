/*
 * Speaks a text through the Android TextToSpeech engine one sentence at a time. Construction
 * starts the engine. Its init callback splits the text, identifies the language with ML Kit and
 * picks a matching on-device voice before the first sentence is spoken. Each finished utterance
 * starts the next one through the progress listener until the sentence list is empty. stop
 * detaches the listener before it shuts the engine down.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.elvavia.logger.Logger
import java.util.Locale
import java.util.UUID

/**
 * Reads the text aloud one sentence at a time; completion fires when the queue empties, the
 * engine fails to start or a sentence fails.
 */
class Text2Speech(
    val context: Context,
    val text: String,
    var completion: (() -> Unit)? = null
) {

    val initListerner: TextToSpeech.OnInitListener =
        TextToSpeech.OnInitListener { status -> onSpeechInit(status) }

    var sentences = mutableListOf<String>()

    val uteranceListener: UtteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}

        // The list is shared with run, which removes its head, so each onDone moves on by exactly
        // one sentence.
        override fun onDone(utteranceId: String?) {
            if (sentences.isNotEmpty()) {
                run()
            } else {
                completion?.invoke()
            }
        }

        // An error ends the reading: it is logged and completion is invoked.
        override fun onError(utteranceId: String) {
            Logger.log(Log.ERROR, "TTS on error: $utteranceId")
            completion?.invoke()
        }
    }

    var speech: TextToSpeech? =
        TextToSpeech(context, initListerner, "com.google.android.tts")

    init {
        speech?.setOnUtteranceProgressListener(uteranceListener)
        // A rate of 0.9 is slightly below the engine's normal rate of 1.0.
        speech?.setSpeechRate(0.9f)
    }

    private fun onSpeechInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            Logger.log(Log.ERROR, "Text to speech init failed")
            completion?.invoke()
            return
        }

        prepareVoice {
            if (sentences.isNotEmpty()) {
                run()
            } else {
                completion?.invoke()
            }
        }
    }

    /**
     * Falls back to the device's default language when ML Kit reports und (undetermined) or fails.
     * The closure runs once in either case, and the client is closed when the task completes.
     */
    fun detectedLanguage(string: String, closure: (String) -> Unit) {
        val identifier = LanguageIdentification.getClient()
        // default language
        var result = Locale.getDefault().language
        identifier.identifyLanguage(string)
            .addOnSuccessListener {
                if (it == "und") {
                    Logger.log(Log.WARN, "TTS undefined language code")
                } else {
                    result = it.toString()
                }
                closure(result)
            }
            .addOnFailureListener { error ->
                Logger.log(Log.ERROR, "TTS detect language error :" + error.message)
                closure(result)
            }
            .addOnCompleteListener { identifier.close() }
    }

    private fun prepareVoice(onDone: () -> Unit) {
        sentences = clearText(text)
        detectedLanguage(text) { local ->
            val voices = speech?.voices ?: emptySet()

            // Only voices whose language matches and whose name contains -local are kept; if none
            // match, the engine keeps its current voice.
            val localVoices = voices.filter {
                if (it.locale.language == local) it.name.contains("-local") else false
            }

            Log.d("Test tts", "test tts: ${voices.toString()}")
            if (localVoices.isNotEmpty()) {
                Log.d("Test tts", "Test tts : $local | ${localVoices.first()}")
                speech?.setVoice(localVoices.first())
            }
            onDone()
        }
    }

    fun run() {
        // The head is removed before speaking so that onDone stays in step, and the caller must
        // make sure the list is not empty. QUEUE_FLUSH drops nothing, because the next sentence
        // starts only after the previous one is done. The period that clearText removed is added
        // back here.
        val sentence = sentences.removeAt(0)
        val uid = UUID.randomUUID().toString()
        speech?.speak("$sentence. ", TextToSpeech.QUEUE_FLUSH, null, uid)
    }

    fun stop() {
        speech?.stop()
        speech?.setOnUtteranceProgressListener(null)
        speech?.shutdown()
    }

    companion object {
        internal var cutTextUITestTTS: Boolean = false
    }
}

// Splits the text into non-empty sentences on "\n" markers and ". " separators
fun clearText(string: String): MutableList<String> =
    string.replace("\\n", "__")
        .split(Regex("(__)|(\\. )"))
        .filter { it.isNotEmpty() }
        .toMutableList()
