// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): Voice, the members
// this app calls, written from their callers.
package huynguyen.hlibs.android.voice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import huynguyen.hlibs.java.A

/** Speech recognition: the texts heard, best first, go to [onResults] and [onPartialResults]. */
class Voice(
    activity: Activity,
    onResults: A<ArrayList<String>?>,
    onPartialResults: A<ArrayList<String>?>,
    onError: A<Int>,
) {
    private val recognizer = SpeechRecognizer.createSpeechRecognizer(activity)

    init {
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle) =
                onResults.a(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))

            override fun onPartialResults(partialResults: Bundle) =
                onPartialResults.a(partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))

            override fun onError(error: Int) = onError.a(error)
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
    }

    /** Listens in [language], a tag such as en-US. */
    fun start(language: String) {
        recognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true))
    }

    fun stopListen() {
        recognizer.stopListening()
        recognizer.destroy()
    }
}
