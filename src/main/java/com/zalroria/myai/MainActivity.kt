/*
 * Hosts a chat web page in a WebView and drives it from native code. Text from voice, typing,
 * shortcuts or a shortcut intent goes through handleText, which injects it into the page, clicks
 * send and installs a script that later sets window.message; startTimer polls that value and
 * passes each finished answer to isCommandResult. A command answer can read the battery, call an
 * IO device over HTTP, reset the session, fetch the location or open the messenger screen, and
 * some of these feed a new prompt back into the page. A 2-second ready check watches for the
 * page's textbox, keeps the session URL and releases queued work. Another 1-second timer ends
 * voice input after 3 seconds without new speech.
 */
package com.zalroria.myai

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.zalroria.myai.databinding.ActivityMainBinding
import com.zalroria.myai.dialogs.Languages
import com.zalroria.myai.dialogs.Shotcuts
import com.zalroria.myai.helper.PhoneHelper
import com.zalroria.myai.ui.ActivityMessengerSender
import com.zalroria.myai.ui.ActivityOptions

import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.activity.HMainActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.location.LocationServices
import huynguyen.hlibs.android.systems.Systems
import huynguyen.hlibs.android.update.GetUpdate
import huynguyen.hlibs.android.voice.Voice
import huynguyen.hlibs.java.S

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject
import org.json.JSONTokener

class MainActivity : HMainActivity() {

    /**
     * Answer poll started by startTimer and cancelled by stopTimer; at most one runs, because
     * startTimer stops the old one first.
     */
    var timer: Timer? = null
    /**
     * Voice-timeout timer; a non-null value makes startTimerVoice a no-op, so stopTimerVoice must
     * clear it before another one can start.
     */
    var timerVoice: Timer? = null
    var task: TimerTask? = null
    var taskVoice: TimerTask? = null
    private var tts: TextToSpeech? = null
    var voice: Voice? = null
    var myRequestText = ""
    /**
     * Milliseconds of silence after which the voice timer ends recording.
     */
    val autostopVoice = 3000L
    /**
     * Time of the last partial speech result. Setting it to 0 forces the next voice-timer tick to
     * stop recording, because now minus 0 is far above 3000.
     */
    var lastVoiceResult = System.currentTimeMillis()
    /**
     * Best recognised text so far, sent as a prompt by stopVoice when not empty.
     */
    var lastRecord = ""
    lateinit var configManage: ConfigManage

    /**
     * Set by onPageFinished; handleIntent uses it to choose between sending shortcut text at once
     * or queuing it in loadedCallback.
     */
    var isWebLoaded = false
    /**
     * Queued shortcut prompt, run once by the ready check when the textbox first appears, then
     * cleared.
     */
    var loadedCallback: Runnable? = null
    var timerReadyCheck: Timer? = null
    var taskReadyCheck: TimerTask? = null
    /**
     * Deferred auto-start of voice, run and cleared by the ready check once the textbox is
     * present.
     */
    var firstVoiceRunner: Runnable? = null
    /**
     * Tracks whether the textbox was present at the last ready check. It drives the voice button's
     * visibility and gates auto-start.
     */
    var isAllowVoice = false
    var isRecordingVoice = false
    var currentWakeLock: PowerManager.WakeLock? = null // Giữ tham chiếu nếu cần

    /**
     * Last session URL saved, so configManage.preSession is written only when the URL changes.
     */
    private var mCurrentSessionUrl = ""
    /**
     * When true, the activity finishes after the next plain answer. notifyText sets it and
     * displayText clears it.
     */
    var mNotify = true
    /**
     * Names of configured IO devices, reloaded after the settings screen closes.
     */
    var ioNames: Set<String> = mutableSetOf()

    lateinit var bindingLayout: ActivityMainBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivityMainBinding.inflate(layoutInflater)
        // The block passed to setPermissions asks for battery optimisation and overlay rights
        // after these permissions.
        setPermissions(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            requestBatteryOptimization()
            requestOverlay()
        }
        //Check thức trước
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager

        // Tạo WakeLock
        currentWakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK,
            packageName
        )
        // The wake lock has a 60000 ms timeout, so it lapses by itself; startTimer releases it
        // early only when it finishes the activity.
        currentWakeLock?.acquire(60000)

        configManage = ConfigManage(this)
        ioNames = configManage.getIoName()
        setContentView(bindingLayout.root)
        // The click handler returns true for every item, so no menu click goes on to other
        // handlers.
        bindingLayout.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_settings -> {
                    openActivity(Intent(this, ActivityOptions::class.java)) {
                        ioNames = configManage.getIoName()
                    }
                }

                R.id.action_showmenu -> {
                    // Shows the menu area by setting the top margin to 0, then after 10 seconds
                    // moves the WebView back up by 120 dp.
                    marginMenu()
                    Handler(Looper.getMainLooper()).postDelayed({
                        marginMenu(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                -120f,
                                resources.displayMetrics
                            ).toInt()
                        )
                    }, 10000)
                }
            }
            true
        }
        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }
        updateLangText()
        bindingLayout.buttonNewchat.setOnClickListener {
            showLangSwitchs()
        }
        // The same button starts or stops recording depending on isRecordingVoice.
        bindingLayout.buttonVoice.setOnClickListener {
            if (!isRecordingVoice) {
                startVoice()
            } else {
                stopVoice()
            }

        }
        // JavaScript and DOM storage must be on for every injected script below. Playback without
        // a user gesture lets page audio start from these scripted clicks.
        val webSetting = this.bindingLayout.webview.settings
        webSetting.javaScriptEnabled = true
        webSetting.mediaPlaybackRequiresUserGesture = false
        webSetting.setSupportMultipleWindows(true)
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSetting.javaScriptCanOpenWindowsAutomatically = true;
        webSetting.setDomStorageEnabled(true)
        webSetting.loadWithOverviewMode = true;
        webSetting.useWideViewPort = true
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        this.bindingLayout.webview.isVerticalScrollBarEnabled = true
        this.bindingLayout.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        this.bindingLayout.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Marks the page as loaded even though the textbox may not exist yet; the ready
                // check confirms it separately.
                isWebLoaded = true
                try {
                    this@MainActivity.bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {
                    }
                    hideInput()
                } catch (_: Exception) {

                }
                // startReadyCheck returns at once if a check is already running, so later page
                // loads do not stack timers.
                startReadyCheck()
            }
        }
        this.bindingLayout.webview.webChromeClient = object : WebChromeClient() {
            // Audio and video capture requests are granted without asking the user, but only to
            // pages on the gem link's host; other origins are denied.
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request?.origin?.host != Uri.parse(configManage.gemsId).host) {
                    request?.deny()
                    return
                }
                if (request?.resources != null) {
                    for (r in request.resources) {
                        if (r == PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                            request.grant(arrayOf(r))
                        else if (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                            request.grant(arrayOf(r))
                    }
                }
            }
        }
        // Opens the saved session only when keeping sessions is on and one was stored; otherwise
        // it loads the gem link.
        if (configManage.isKeepSession()) {
            if (configManage.preSession != "") {
                this.bindingLayout.webview.loadUrl(configManage.preSession)
            } else
                this.bindingLayout.webview.loadUrl(configManage.gemsId)
        } else
            this.bindingLayout.webview.loadUrl(configManage.gemsId)


        updateTTSIcon()
        // Flips the saved TTS setting; updateTTSIcon also stops any speech in progress.
        bindingLayout.buttonTtsSwitch.setOnClickListener {
            configManage.tts = !configManage.tts
            updateTTSIcon()
        }
        // Typed text is sent with displayText, so the activity stays open after the answer.
        bindingLayout.buttonSend.setOnClickListener {
            var msgs = bindingLayout.textRealtimeSpeak.text?.toString() ?: ""
            if (msgs != "") {
                displayText(msgs)
                bindingLayout.textRealtimeSpeak.setText("")
            }
        }
        if (configManage.isEnableShortcuts()) {
            bindingLayout.buttonShortcuts.visibility = View.VISIBLE
        }
        bindingLayout.buttonShortcuts.setOnClickListener {
            showShortcuts()
        }
        title = ""
        // Small screens, 748 px high or less, get a bottom margin of -620 px on the WebView.
        if (resources.displayMetrics.heightPixels <= 748)
            marginBottom(-620)
        // The launching intent goes through the same path as onNewIntent, so shortcut text and
        // auto-start also work on a cold start.
        handleIntent(intent)
        checkUpdate()
        Log.e("", Build.VERSION.CODENAME)
    }

    fun playTTS(text: String, callback: Runnable) {
        // A new TextToSpeech is created on each call, after the previous one is shut down. The
        // callback runs only from onDone, not on error.
        this.tts?.shutdown()
        this.tts = TextToSpeech(applicationContext) {
            if (it == TextToSpeech.SUCCESS) {
                this.tts!!.language = Locale(configManage.language)
                this.tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) {
                    }

                    override fun onDone(utteranceId: String?) {
                        callback.run()
                    }

                    override fun onError(utteranceId: String?) {
                    }
                })
                // The activity's hash code, as text, is the utterance ID passed to speak, while
                // the params bundle carries an empty ID under the same key.
                val utteranceId = "" + this.hashCode()
                val params = Bundle()
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "")
                this.tts?.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId)
            }
        }
    }

    /**
     * Fills and sends a prompt without clearing old answers or polling for the reply. Here it
     * posts IO results, so the reply is not read back or acted on.
     */
    fun handleTextNoneListen(text: String) {
        myRequestText = text
        // JSONObject.quote makes a quoted, escaped string literal, so quotes or line breaks in the
        // text cannot end the script early.
        this.bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]').textContent=" + JSONObject.quote(text) + ";") {
            this.bindingLayout.webview.evaluateJavascript("document.getElementsByClassName('send-button')[0]?.click();") {

                try {
                    this@MainActivity.bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {
                    }
                } catch (_: Exception) {

                }

            }
        }
    }

    /**
     * Sends a prompt whose plain answer closes the activity; shortcut intents use this path.
     */
    fun notifyText(text: String) {
        mNotify = true
        handleText(text)
    }

    /**
     * Sends a prompt and keeps the activity open after the answer.
     */
    fun displayText(text: String) {
        mNotify = false
        handleText(text)
    }

    /**
     * Hides the page's own input area so only the native controls take input.
     */
    fun hideInput() {
        this.bindingLayout.webview.evaluateJavascript("document.querySelector('[data-node-type=\"input-area\"]').style.display = 'none'") {
        }
    }

    /**
     * Each step runs in the callback of the previous evaluateJavascript call, so clearing,
     * filling, sending and watching happen in that order.
     */
    fun handleText(text: String) {
        //Remove disclaimer
        myRequestText = text
        hideInput()
        // Earlier answer nodes are removed first, so the watcher's querySelector can only find the
        // new reply and not an old one.
        this.bindingLayout.webview.evaluateJavascript("document.querySelectorAll('.model-response-text').forEach(node=>{node.parentNode.parentNode?.remove()});document.querySelector('[data-test-id=\"disclaimer\"]').style.display = \"none\"") {
            this.bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]').textContent=" + JSONObject.quote(text) + ";") {
                this.bindingLayout.webview.evaluateJavascript("document.getElementsByClassName('send-button')[0]?.click();") {
                    // The page script checks once a second. It sets window.message only when the
                    // first answer node has non-empty text and neither stop-button label is on the
                    // page, so a reply still being written is never taken.
                    this.bindingLayout.webview.evaluateJavascript("window.message=null;\n" +
                            "function detectResult(){\n" +
                            "  let response= document.querySelector('.model-response-text')\n" +
                            "  if(response!=null){\n" +
                            "      let mess = response.innerText;\n" +
                            "      if(mess!=='' && mess != null && (document.querySelector('[aria-label=\"Stop response\"]') == null && document.querySelector('[aria-label=\"Ng\u1eebng t\u1ea1o c\u00e2u tr\u1ea3 l\u1eddi\"]') == null)){window.message = response.innerText}else{setTimeout(detectResult,1000);}\n" +
                            "  }else{\n" +
                            "      setTimeout(detectResult,1000);\n" +
                            "  }  \n" +
                            "};detectResult();") { _ ->
                        try {
                            this@MainActivity.bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {
                            }
                        } catch (_: Exception) {

                        }
                        // Starts polling window.message only after the watcher is installed.
                        startTimer {

                        }
                    }
                }
            }
        }
    }


    /**
     * With silent false, GPS permission is requested before the location is fetched. If location
     * services are off, a dialog offers the settings screen.
     */
    private fun getLocations(silent: Boolean = false) {
        val locService = getSystemService(LOCATION_SERVICE) as LocationManager
        if (LocationServices.isEnable(locService)) {
            if (!silent)
                LocationServices.requestGPSPermisson(this)
            LocationServices(this, true) {
                if (it != null)
                    Ui.r {
                        // Locale.US fixes a dot as the decimal mark with 8 places, so 10.5 and
                        // 106.7 are sent as <<loc:10.50000000,106.70000000.
                        val lat = String.format(Locale.US, "%.8f", it.latitude)
                        val lng = String.format(Locale.US, "%.8f", it.longitude)
                        handleText("<<loc:$lat,$lng")
                    }
                else
                    Log.e("", "Location error!")
            }
        } else
            InputDialog.Confirm(
                this,
                "Location is off",
                "Press ok and turn on location services"
            ) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
    }

    /**
     * Both margin helpers assume the WebView sits in a FrameLayout; the cast fails otherwise.
     */
    fun marginMenu(value: Int = 0) {
        val p = this.bindingLayout.webview.layoutParams as FrameLayout.LayoutParams
        p.topMargin = value
        this.bindingLayout.webview.layoutParams = p
    }

    fun marginBottom(value: Int = 0) {
        val p = this.bindingLayout.webview.layoutParams as FrameLayout.LayoutParams
        p.bottomMargin = value
        this.bindingLayout.webview.layoutParams = p
    }

    /**
     * Later intents, such as a new shortcut while the activity is open, are handled the same way
     * as the first.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            // A dynamic-shortcuts intent with EXTRA_TEXT sends that text at once if the page has
            // loaded. Otherwise it is queued and sent 3 seconds after the ready check first sees
            // the textbox.
            if (intent.action == "dynamic-shortcuts") {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (text != null) {
                    if (isWebLoaded) {
                        debugMsg("Web loaded> $text")
                        notifyText(text)
                    } else {
                        debugMsg("Begin load> $text")
                        this.loadedCallback = object : Runnable {
                            override fun run() {
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { notifyText(text) },
                                    3000
                                )
                            }
                        }
                    }
                }
            } else {
                Log.e("", "Action: " + (intent.action ?: ""))
            }
            //For auto start
            if (configManage.autoStart) {
                if (isAllowVoice)
                    startVoice()
                else {
                    firstVoiceRunner = object : Runnable {
                        override fun run() {
                            startVoice()
                        }
                    }
                }
            }
            //End auto start
        }
    }

    /**
     * Stopping speech first means turning TTS off cuts off an answer that is already being read.
     */
    fun updateTTSIcon() {
        tts?.stop()
        if (configManage.tts)
            this.bindingLayout.buttonTtsSwitch.icon =
                ContextCompat.getDrawable(this, R.drawable.outline_text_to_speech)
        else
            this.bindingLayout.buttonTtsSwitch.icon =
                ContextCompat.getDrawable(this, R.drawable.outline_no_sound)
    }

    /**
     * lastVoiceResult is reset before the timer starts, so the 3-second silence limit counts from
     * the start of recording.
     */
    private fun startVoice() {
        hideInput()
        isRecordingVoice = true
        initVoice()
        this.voice?.start(configManage.language)
        this.lastVoiceResult = System.currentTimeMillis()
        startTimerVoice()
    }

    /**
     * A new Voice object is built for each recording. The old one is stopped and cleared in
     * stopVoice.
     */
    private fun initVoice() {
        this.bindingLayout.progressBar.visibility = View.VISIBLE
        this.bindingLayout.textRealtimeSpeak.visibility = View.VISIBLE
        if (!Systems.isAppInstalled("com.google.android.googlequicksearchbox", this))
            Ui.Toast(this, "Google SpeechRecognizer not present on this device.")
        lastRecord = ""
        this.bindingLayout.textRealtimeSpeak.setText("")
        this.voice = Voice(
            this, { text ->
                if (text != null) {
                    // A non-empty result from the first callback stores the text and zeroes
                    // lastVoiceResult, so the next timer tick stops recording and sends it.
                    if (text[0] != "") {
                        lastVoiceResult = 0
                        lastRecord = text[0]
                    }
                }
            }, { text ->
                if (text != null && text.size > 0) {
                    lastRecord = text[0]
                    lastVoiceResult = System.currentTimeMillis()
                    this.bindingLayout.textRealtimeSpeak.requestFocus()
                    this.bindingLayout.textRealtimeSpeak.setText(lastRecord)
                }
            }
        ) {
            Log.e("", "Error !$it")
        }
    }

    /**
     * Ticks every 1000 ms from the start. With a last result at t=10000, the ticks at 11000, 12000
     * and 13000 pass (gap not above 3000), and the tick at 14000 stops recording.
     */
    fun startTimerVoice() {
        if (timerVoice != null)
            return
        this.timerVoice = Timer()
        this.taskVoice = object : TimerTask() {
            override fun run() {
                Ui.r {
                    Log.e("", "Last voice " + (System.currentTimeMillis() - lastVoiceResult))
                    if (System.currentTimeMillis() - lastVoiceResult > autostopVoice) {
                        Log.e("", "Force timeout voice")
                        stopVoice()
                    }
                }
            }
        }
        timerVoice?.schedule(taskVoice!!, 0, 1000)
    }

    /**
     * The recognised text is sent with displayText, so voice prompts never close the activity. If
     * nothing was recognised, nothing is sent.
     */
    fun stopVoice() {
        this.bindingLayout.progressBar.visibility = View.GONE
        isRecordingVoice = false
        this.voice?.stopListen()
        this.voice = null
        stopTimerVoice()
        if (lastRecord != "") {
            this.bindingLayout.textRealtimeSpeak.setText("")
            displayText(lastRecord)
            lastRecord = ""
        }
    }

    /**
     * Clears both fields so the next startTimerVoice is allowed to build a new timer.
     */
    fun stopTimerVoice() {
        timerVoice?.cancel()
        taskVoice?.cancel()
        this.timerVoice = null
        this.taskVoice = null
    }

    /**
     * Runs every 2000 ms while the activity is resumed. onResume starts it and onPause stops it.
     */
    fun startReadyCheck() {
        if (timerReadyCheck != null)
            return
        this.timerReadyCheck = Timer()
        this.taskReadyCheck = object : TimerTask() {
            override fun run() {
                Ui.r {
                    if (configManage.isKeepSession()) {
                        //Check session
                        val sessionUrl = this@MainActivity.bindingLayout.webview.url.toString()
                        // A URL counts as a session only if it is longer than 31 characters and
                        // has a slash after position 30, past at least one character; it is saved
                        // only when it differs from the last one saved.
                        if (sessionUrl.length > 31) {
                            val sessionRaw = sessionUrl.substring(30)
                            val spos = sessionRaw.indexOf("/")
                            if (spos > 0 && mCurrentSessionUrl != sessionUrl) {
                                mCurrentSessionUrl = sessionUrl
                                configManage.preSession = mCurrentSessionUrl
                                Log.e("", "Found session! " + mCurrentSessionUrl)
                            }
                        }
                    }
                    // The result arrives JSON-encoded as the text true or false. Any other value,
                    // such as null, changes nothing.
                    this@MainActivity.bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]') !== null") {
                        // When the textbox disappears, the voice button is hidden until it comes
                        // back.
                        if (it == "false" && isAllowVoice) {
                            isAllowVoice = false
                            //Disable voice button
                            Ui.r {
                                bindingLayout.buttonVoice.visibility = View.GONE
                            }
                        } else if (it == "true" && !isAllowVoice) {
                            isAllowVoice = true
                            if (loadedCallback != null) {
                                debugMsg("Page loaded, send content to Gemini!")
                                this@MainActivity.loadedCallback?.run()
                                this@MainActivity.loadedCallback = null
                            }
                            //Enable voice button
                            Ui.r {
                                bindingLayout.buttonVoice.visibility = View.VISIBLE
                                hideInput()
                                firstVoiceRunner?.let { runner ->
                                    runner.run()
                                    firstVoiceRunner = null
                                }

                            }
                        }
                    }
                }
            }
        }
        // The task is scheduled with no delay, so the first check runs at once.
        timerReadyCheck?.schedule(taskReadyCheck!!, 0, 2000)
    }

    fun stopReadyCheck() {
        timerReadyCheck?.cancel()
        taskReadyCheck?.cancel()
        this.timerReadyCheck = null
        this.taskReadyCheck = null
    }

    /**
     * When an update is found, an indefinite snackbar shows the new version. Tapping the bar
     * dismisses it, and its action opens the update dialog.
     */
    private fun checkUpdate() {
        val u = GetUpdate.Build()
        u.updateCheck(this) { hasUpdate, errors ->
            if (hasUpdate!!) {
                val snack =
                    Snackbar.make(bindingLayout.main, "Bản cập nhật mới " + getString(R.string.app_name) + "(" + u.getUpdateVersion() + ")", Snackbar.LENGTH_INDEFINITE)
                snack.view.setOnClickListener { v ->
                    snack.dismiss()
                }
                // Thiết lập hành động cập nhật
                snack.setAction("Cập nhật") { v ->
                    u.show(this, getString(R.string.app_name), u.getUpdateVersion())
                }
                snack.show()
            }
        }
    }

    /**
     * Both timers stop while paused, so answers are not read until a new prompt starts another
     * poll.
     */
    override fun onPause() {
        super.onPause()
        stopReadyCheck()
        stopTimer()
    }

    /**
     * Shortcut button visibility is read again here, so changes made on the settings screen appear
     * on return.
     */
    override fun onResume() {
        super.onResume()
        startReadyCheck()
        bindingLayout.buttonShortcuts.visibility =
            if (configManage.isEnableShortcuts()) View.VISIBLE else View.GONE
    }

    /**
     * The callback argument is never run; answers are handled inline below.
     */
    fun startTimer(callback: Runnable) {
        // window.message is cleared and any old poll stopped before the new 2000 ms poll starts.
        bindingLayout.webview.evaluateJavascript("(function() {window.message=null;})()") {
            stopTimer()
            this.timer = Timer()
            this.task = object : TimerTask() {
                override fun run() {
                    Ui.r {
                        // An unset window.message comes back as null, so polling continues until
                        // the page script sets it.
                        bindingLayout.webview.evaluateJavascript("(function() {return window.message; })()") {
                            Log.e("", "Result: $it")
                            var message = it.toString()
                            // evaluateJavascript returns the value JSON-encoded, so an unset
                            // window.message comes back as the text null. A string comes back
                            // quoted and escaped: the quotes are dropped, then every escape is
                            // decoded. For example "Hi\nthere" becomes Hi, a real line break, then
                            // there.
                            if (it.toString() != "null") {
                                stopTimer()
                                if (message.startsWith("\"")) {
                                    message = message.substring(1, message.length)
                                }
                                if (message.endsWith("\"")) {
                                    message = message.substring(0, message.length - 1)
                                }
                                message = JSONTokener("\"" + message + "\"").nextValue().toString()
                                // The empty string means a plain answer: it is spoken if TTS is
                                // on, and with mNotify set the activity finishes.
                                val commandReply = isCommandResult(message)
                                if (commandReply == "") {
                                    if (configManage.tts)
                                        playTTS(message) { }
                                    // Speech is started before finish; it runs on a TextToSpeech
                                    // built with the application context.
                                    if (mNotify) {
                                        // Giải phóng WakeLock cũ nếu đang giữ nếu cần
                                        if (currentWakeLock?.isHeld == true)
                                            currentWakeLock?.release()
                                        finish()
                                    }
                                } else if (commandReply != "skip")
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        Ui.r {
                                            handleText(commandReply)
                                        }
                                    }, 1000)
                            }
                        }
                    }
                }
            }
            timer?.schedule(task!!, 0, 2000)
        }
    }

    /**
     * Checks run in a fixed order: battery, IO command, new session, location, then messenger. The
     * first match wins. For example, an answer holding ??bat gives <<bat: followed by the battery
     * value from PhoneHelper.
     */
    fun isCommandResult(mess: String): String {
        val pHelper = PhoneHelper(this)
        // Because the check is contains, the marker can appear anywhere in the answer.
        if (mess.contains("??bat")) {
            val bat = pHelper.getBat()
            return "<<bat:$bat"
        } else
            // The command goes to the IO device whose name the answer holds. With no IO device
            // saved the loop still runs once, so doIOGetCommand can say so.
            for (ioName in ioNames.ifEmpty { setOf("") }) {
                if (mess.contains(ioName) && mess.contains("cmd=")) {
                    Log.e("", "Run cmd")
                    doIOGetCommand(ioName, mess)
                    return "skip"
                }
            }
        // Clears the saved session, reloads the gem link after 3 seconds, and returns a fixed text
        // that startTimer sends as the next prompt.
        if (mess.contains("??new_session")) {
            configManage.preSession = ""
            Handler(Looper.getMainLooper()).postDelayed({
                Ui.r {
                    bindingLayout.webview.loadUrl(configManage.gemsId)
                }
            }, 3000)
            return "Đã yêu cầu session mới!"
        }


        if (mess.contains("??loc")) {
            Handler(Looper.getMainLooper()).postDelayed({
                Ui.r {
                    getLocations()
                }
            }, 2000)
            return "skip"
        }
        // Unlike the other markers, this one must start the answer. The 12 characters of
        // ??messenger: are cut off, so ??messenger: hi there passes hi there to the sender screen.
        if (mess.startsWith("??messenger:")) {
            val intent = Intent(this, ActivityMessengerSender::class.java)
            var msgs = mess.substring(12)
            intent.putExtra(Intent.EXTRA_TEXT, msgs.trim())
            startActivity(intent)
            return "skip"
        }
        return ""
    }

    /**
     * Builds a GET request for the device saved under ioName and, if the response has content,
     * posts its result field to the page and speaks it.
     */
    private fun doIOGetCommand(ioName: String, mess: String) {
        val command = S.fromXToEnd(mess, "cmd=")
        // The text from S.fromXToEnd goes through S.getTo only when it holds a line break.
        val finalCommand = if (command.indexOf("\n") != -1) {
            S.getTo(command, "\n")
        } else command
        // Escaped quotes are turned into plain quotes before the command is URL-encoded.
        val decodeCommand = finalCommand.replace("\\\"", "\"")
        //Replace command in gem
        //Get iot: the device saved under ioName
        val ioLists = configManage.ioLists
        val ioIds = ioLists.keys()
        var ioId = ""
        var ioToken = ""
        // Every saved device is checked. If two share the name, the last one in iteration order
        // supplies the id and token.
        while (ioIds.hasNext()) {
            val id = ioIds.next()
            val ioItem = ioLists.getJSONObject(id)
            if (ioItem.getString("name") == ioName) {
                ioToken = ioItem.getString("token")
                ioId = id
            }
        }
        //Not assigned
        if (ioId == "") {
            val error = getString(R.string.you_haven_t_installed)
            Ui.Toast(this@MainActivity, error)
            return
        }
        val getUrl =
            "https://iot.example/api/" + ioId + "?apiKey=" + ioToken + "&cmd=" + Uri.encode(
                decodeCommand
            )
        // The token is masked in the logged URL.
        Log.e("", getUrl.replace("apiKey=$ioToken", "apiKey=***"))
        val webClient = Web().addHeader("accept", "application/json")
        // A response that is not JSON, or has no result field, leaves text empty. If the response
        // itself is non-empty, the empty text is still posted and spoken.
        webClient.GET(getUrl) { html ->
            var text = ""
            try {
                text = JSONObject(html).getString("result")
            } catch (_: Exception) {

            }
            if (html != "")
                Ui.r {
                    handleTextNoneListen(text.replace("\"", "'"))
                    playTTS(text.replace("\"", "'")) { }
                }
        }
    }


    /**
     * Toasts only when the message is non-null and appDebug is on.
     */
    fun debugMsg(msg: String?) {
        if (msg != null)
            if (configManage.appDebug)
                Ui.Toast(this, msg)
    }

    /**
     * Clears both references so the poll can be restarted cleanly; safe to call when no poll
     * exists.
     */
    fun stopTimer() {
        task?.cancel()
        this.task = null
        timer?.cancel()
        this.timer = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Returns true for every item, so no selection goes on to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    /**
     * Only the exact value vi-VN shows the Vietnamese label; any other language shows English.
     */
    fun updateLangText() {
        val isVietNamese = configManage.language == "vi-VN"
        if (isVietNamese) {
            bindingLayout.buttonNewchat.text = "Tiếng Việt"
        } else {
            bindingLayout.buttonNewchat.text = "English"
        }
    }

    /**
     * The tag lookup keeps a second dialog from opening while one is shown. A chosen shortcut is
     * sent with displayText.
     */
    fun showShortcuts() {
        val d = supportFragmentManager.findFragmentByTag(Shotcuts::class.qualifiedName)
        if (d == null) {
            val dialog = Shotcuts {
                displayText(it)
            }
            dialog.show(supportFragmentManager, Shotcuts::class.qualifiedName)
        }
    }

    /**
     * The tag lookup stops duplicate dialogs; after a choice, the button label is refreshed from
     * the saved language.
     */
    fun showLangSwitchs() {
        val d = supportFragmentManager.findFragmentByTag(Languages::class.qualifiedName)
        if (d == null) {
            val dialog = Languages() {
                updateLangText()
            }
            dialog.show(supportFragmentManager, Languages::class.qualifiedName)
        }
    }

}
