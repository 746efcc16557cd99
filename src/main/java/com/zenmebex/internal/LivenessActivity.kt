/*
 * Runs one liveness session screen: it reads the requested actions from the launching intent,
 * creates a presenter, inflates the layout, optionally lays it out edge to edge, and on first
 * creation asks for a runtime permission before the session is bound. Lifecycle callbacks report
 * events to the SDK's hash helper and forward stop, restart and destroy to the presenter. The
 * result goes back to the caller as an intent that carries the session ID and media. The window
 * title, event tags, the permission name and exception messages are all rebuilt at runtime by the
 * companion's decode routines, which read static tables filled when the companion is initialised.
 */
package com.zenmebex.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import base.BaseActivity
import androidx.lifecycle.lifecycleScope
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.BaseModel
import com.zenmebex.liveness.sdk.core.model.KeyType
import com.zenmebex.liveness.sdk.customization.CustomizationBundle
import com.zenmebex.liveness.sdk.customization.SettingsHolder
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import java.lang.reflect.Method

/**
 * Serves as both the Android activity and the LivenessScreen view that the presenter drives, which
 * is why it hands itself out as activity and uiContext.
 */
class LivenessActivity : BaseActivity(), LivenessScreen {
    /**
     * Created in onCreate and cleared in onDestroy; every use goes through a null-safe call, so
     * callbacks that arrive after destruction do nothing.
     */
    override var presenter: AnalysisContract.AnalysisPresenter? = null
        private set
    /**
     * Assigned only after the views are set up and before the permission request, so the
     * permission callback and onRestart can bind the session to it; cleared in onDestroy.
     */
    override var binding: ActivityLivenessBinding? = null
        private set
    override var lowLightWasDetected = false
    /**
     * Filled in attachBaseContext, which runs before onCreate, so it is available during the whole
     * lifecycle; the activity's own base context is not replaced.
     */
    override var localeContext: Context? = null
        private set
    override var scanAnimator: ViewPropertyAnimator? = null

    override var currentIcon: SettingsHolder? = null

    /**
     * Read once when the activity object is constructed; its fullScreen flag decides whether
     * setupWindow runs.
     */
    override val customization: CustomizationBundle = LivenessSdk.configuration.getSettings()

    override val allowDebugVisualization: Boolean = false

    /**
     * Lazy because the intent is not available at construction time. Each int in the extra is a
     * KeyType ordinal, so [0, 2] maps to the first and third constants; a missing extra yields an
     * empty list, and an ordinal outside values() throws.
     */
    override val actions: List<KeyType> by lazy {
        intent.getIntArrayExtra(LivenessSdk.StringDecoder.KEY_ACTIONS)?.map {
            KeyType.values()[it]
        } ?: listOf()
    }
    override val activity: Activity
        get() = this
    override val uiContext: Context
        get() = this
    /**
     * Registered as a field initialiser so it exists before the activity reaches STARTED, which
     * the activity result API requires. On a grant the presenter receives the actions and the
     * session is bound; on a denial the activity finishes without setting a result itself.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        if (result) {
            // The presenter must be told about the actions before bindSession runs, so the session
            // starts with the key list already known.
            presenter?.onKeysLoaded(this, actions)
            binding?.let {
                bindSession(it)
            }
        } else {
            // Calls the plain finish(), not the overload with a result code, so no result intent
            // is set here.
            finish()
        }
    }

    /**
     * Keeps the base context as it is and only stores a second context built for the configured
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        localeContext =
            ResourceHelper.withLocale(newBase, LivenessSdk.configuration.locale)
    }

    /**
     * Returns the outcome to the caller: each extra is added only when its value is non-null, so a
     * null sessionId or null videos array leaves that key out of the intent entirely.
     */
    override fun finish(result: Int, sessionId: String?, videos: Array<BaseModel>?) {
        val intent = Intent().apply {
            sessionId?.let {
                putExtra(LivenessSdk.StringDecoder.KEY_SESSION_ID, it)
            }
            videos?.let {
                putExtra(LivenessSdk.StringDecoder.KEY_MEDIA, it)
            }
        }
        setResult(result, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every decode routine writes its string into slot 0 of a one-element array, which is then
        // cast to String and interned.
        val titleResult = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.lastIndexOf("", '0', 0) - 1195952833,
            KeyEvent.getModifierMetaStateMask().toByte() - 90,
            (ViewConfiguration.getLongPressTimeout() shr 16).toShort(),
            1500179627 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            View.MeasureSpec.getMode(0).toByte(),
            titleResult,
        )
        title = (titleResult[0] as String).intern()
        // The presenter is created before the permission request is launched, because the
        // permission callback uses it.
        presenter = LivenessPresenter(this, this, lifecycleScope, SendListener.DEFAULT)
        val hashHelper = LivenessSdk.getHashHelper()
        val tagResult = arrayOfNulls<Any>(1)
        // With an empty text and no reverse flag, decodeText produces the event tag that every
        // event sent from this activity uses.
        decodeText("", false, intArrayOf(), tagResult)
        val tag = (tagResult[0] as String).intern()
        // These platform calls return fixed values for these inputs (or, for uptime, a value
        // reduced to its sign), and they are used only to form the integer arguments of the next
        // decode call.
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val length = PointF.length(0.0f, 0.0f)
        val mirrored = AndroidCharacter.getMirror('0')
        val uptimeMillis = SystemClock.uptimeMillis()
        val messageResult = arrayOfNulls<Any>(1)
        decodeString(
            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) - 1195952833,
            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 91,
            (48 - mirrored.code).toShort(),
            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1500179670,
            KeyEvent.keyCodeFromString("").toByte(),
            messageResult,
        )
        hashHelper.sendEvent(tag, (messageResult[0] as String).intern())
        // Keeps the display awake for as long as this window is visible, so the capture is not cut
        // off by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val binding = ActivityLivenessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (customization.fullScreen) {
            setupWindow(binding)
        }
        setupViews(binding)
        this.binding = binding
        // Only a fresh creation asks for the permission; a recreated activity skips the request.
        if (savedInstanceState == null) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val launchResult = arrayOfNulls<Any>(1)
            decodeString(
                -1195952807 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                MotionEvent.axisFromString("") - 90,
                View.MeasureSpec.makeMeasureSpec(0, 0).toShort(),
                TextUtils.indexOf("", '0', 0, 0) + 1500179693,
                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toByte(),
                launchResult,
            )
            permissionLauncher.launch((launchResult[0] as String).intern())
        }
    }

    /**
     * Draws behind the system bars, hides them, and then uses an insets listener to give the title
     * view the top inset as its height and to give the root a bottom margin equal to the bottom
     * inset.
     */
    private fun setupWindow(binding: ActivityLivenessBinding) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.root).hide(
            WindowInsetsCompat.Type.systemBars(),
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.root,
        ) { v, WindowInsets ->
            val insets = WindowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // When the top inset is 0, for example because the bars are hidden, a fixed 100 pixels
            // is used instead. A top inset of 63 gives a title height of 63, and 0 gives 100.
            val actionBarHeight = insets.top.takeIf { it > 0 } ?: 100
            val titleView = binding.titleView
            val titleLayoutParams = titleView.layoutParams
            // A title view that has no layout params yet makes the listener throw, with a decoded
            // message.
            if (titleLayoutParams == null) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val messageResult = arrayOfNulls<Any>(1)
                decodeString(
                    TextUtils.getOffsetAfter("", 0) - 1195952737,
                    -92 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1500179705,
                    (ViewConfiguration.getTapTimeout() shr 16).toByte(),
                    messageResult,
                )
                throw NullPointerException((messageResult[0] as String).intern())
            }
            // The cast assumes the title view sits in a RelativeLayout and the root sits in a
            // FrameLayout; any other parent type throws ClassCastException.
            val titleParams = titleLayoutParams as RelativeLayout.LayoutParams
            titleParams.height = actionBarHeight
            titleView.layoutParams = titleParams
            val contentLayoutParams = v.layoutParams
            if (contentLayoutParams == null) {
                val messageResult = arrayOfNulls<Any>(1)
                decodeText("", false, intArrayOf(), messageResult)
                throw NullPointerException((messageResult[0] as String).intern())
            }
            val contentParams = contentLayoutParams as FrameLayout.LayoutParams
            contentParams.bottomMargin = insets.bottom
            v.layoutParams = contentParams
            // Consuming the insets stops them from being dispatched to child views, so only the
            // adjustments made here apply.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Sends the event before the presenter is reset and its timeout is handled with the current
     * elapsed-realtime clock, and all of this happens before super.onStop.
     */
    override fun onStop() {
        val hashHelper = LivenessSdk.getHashHelper()
        val tagResult = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), tagResult)
        val tag = (tagResult[0] as String).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        val messageResult = arrayOfNulls<Any>(1)
        decodeString(
            -1195952782 - (ViewConfiguration.getTouchSlop() shr 8),
            TextUtils.indexOf("", "", 0) - 91,
            Gravity.getAbsoluteGravity(0, 0).toShort(),
            1500179672 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            View.MeasureSpec.getSize(0).toByte(),
            messageResult,
        )
        hashHelper.sendEvent(tag, (messageResult[0] as String).intern())

        presenter?.onReset()
        presenter?.onTimeout(SystemClock.elapsedRealtime())

        super.onStop()
    }

    /**
     * Reverses what onStop did: it reports an event, binds the session to the existing binding
     * again, and asks the presenter to retry.
     */
    override fun onRestart() {
        super.onRestart()
        val hashHelper = LivenessSdk.getHashHelper()
        val tagResult = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), tagResult)
        val tag = (tagResult[0] as String).intern()
        val messageResult = arrayOfNulls<Any>(1)
        // The reverse flag set to true makes decodeText produce a different string from the tag
        // built just above.
        decodeText("", true, intArrayOf(), messageResult)
        hashHelper.sendEvent(tag, (messageResult[0] as String).intern())
        binding?.let {
            bindSession(it)
        }
        presenter?.let {
            it.onRetry()
        }
    }

    /**
     * The presenter is told the session is finished before both references are dropped, so later
     * null-safe calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onFinished()
        presenter = null
        binding = null
    }

    /**
     * Does not call super, so the default back handling never runs; the press is reported as an
     * event and handled by shutDown(13) instead.
     */
    override fun onBackPressed() {
        val hashHelper = LivenessSdk.getHashHelper()
        val tagResult = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), tagResult)
        val tag = (tagResult[0] as String).intern()
        val messageResult = arrayOfNulls<Any>(1)
        decodeString(
            android.os.Process.getGidForName("") - 1195952757,
            -16777307 - Color.rgb(0, 0, 0),
            TextUtils.indexOf("", "", 0, 0).toShort(),
            View.MeasureSpec.getMode(0) + 1500179693,
            Drawable.resolveOpacity(0, 0).toByte(),
            messageResult,
        )
        hashHelper.sendEvent(tag, (messageResult[0] as String).intern())
        shutDown(13)
    }

    /**
     * Decode state is static and shared by every instance; the init block fills it when the class
     * is loaded, before any decode call can run.
     */
    companion object {
        /**
         * Read by decodeKeyString; when it is null, that routine adjusts its starting value and
         * position instead.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        private var decodeKey: Int = 0
        /**
         * Character table for decodeText; each element is passed through a reflected helper before
         * use.
         */
        private var keyChars: CharArray? = null
        /**
         * Short table that decodeString uses only when keyBytes is null.
         */
        private var keyShorts: ShortArray? = null
        private var errorKey: Int = 0
        /**
         * Byte table for decodeString; whether it is null decides which table is read.
         */
        private var keyBytes: ByteArray? = null
        private var seedKey: Int = 0

        init {
            initTables()
            initDecodeState()
        }

        /** Creates an intent that starts [LivenessActivity] with the given actions. */
        fun createIntent(context: Context, actions: List<KeyType>): Intent {
            return Intent(context, LivenessActivity::class.java).apply {
                putExtra(LivenessSdk.StringDecoder.KEY_ACTIONS,
                    actions.map(KeyType::ordinal).toIntArray(),
                )
            }
        }

        // Builds the name of a reflectively loaded helper from the byte table.
        private fun decodeKeyString(base: Byte, offset: Byte, length: Int): String {
            var value = 111 - offset
            val table = decodeTable
            val doubled = length * 2
            // When base is 0, reading starts at table index 4.
            var position = 4 - base * 4
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index: Int
            if (table == null) {
                value += last
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![position]
                position++
                index = next
            }
        }

        // Decodes an obfuscated string through reflectively resolved helpers and stores it in result[0].
        private fun decodeString(
            offset: Int,
            lookupKey: Int,
            adjust: Short,
            salt: Int,
            mask: Byte,
            result: Array<Any?>,
        ) {
            // First asks a reflected helper for the string length using lookupKey and decodeKey. A
            // result of -1 switches to computing the length from keyBytes or keyShorts. A positive
            // length then drives a second helper, which writes the first character, and a loop
            // that derives each further character from the one before it. A length of zero or less
            // leaves the buffer empty, so result[0] becomes an empty string.
            val state = DecodeState()
            val buffer = StringBuilder()
            val key = decodeKey
            val intType = Int::class.java
            var length: Int
            try {
                // The method is looked up by its numeric ID in MethodCache first, and is resolved
                // from the given arguments only when the cache returns null.
                var method = MethodCache.lookup(1767298343)
                if (method == null) {
                    val zero = 0.toByte()
                    method = MethodCache.resolve(
                        2175 - Gravity.getAbsoluteGravity(0, 0),
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        42 - ExpandableListView.getPackedPositionChild(0L),
                        1900087152,
                        false,
                        decodeKeyString(zero, (zero.toInt() or 0x2c).toByte(), zero.toInt()),
                        arrayOf<Class<*>>(intType, intType),
                    )
                }
                length = (method as Method).invoke(null, lookupKey, key) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException, so the cause
                // is rethrown and callers see the helper's own exception.
                throw e.cause ?: e
            }
            // Stored as 0 or 1 instead of a boolean because it is also added to the starting index
            // further down.
            val hasKey = if (length == -1) 1 else 0
            if (hasKey != 0) {
                var bytes = keyBytes
                // When keyBytes exists, each byte goes through a reflected single-argument helper;
                // the local result being non-null decides the branch taken next.
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (i in 0 until bytes.size) {
                        val original = bytes[i]
                        val value: Byte
                        try {
                            var method = MethodCache.lookup(-1856334906)
                            if (method == null) {
                                val zero = 0.toByte()
                                method = MethodCache.resolve(
                                    680 - android.os.Process.getGidForName(""),
                                    (View.combineMeasuredStates(0, 0) + 30269).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 41,
                                    -1991425647,
                                    false,
                                    decodeKeyString(zero, (zero.toInt() or 0x2d).toByte(), zero.toInt()),
                                    arrayOf<Class<*>>(intType),
                                )
                            }
                            value = (method as Method).invoke(null, original.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val seed = seedKey
                    val index: Int
                    try {
                        var method = MethodCache.lookup(1767298343)
                        if (method == null) {
                            val resolved = View.resolveSize(0, 0) + 2175
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val zero = 0.toByte()
                            method = MethodCache.resolve(
                                resolved,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                91 - AndroidCharacter.getMirror('0').code,
                                1900087152,
                                false,
                                decodeKeyString(zero, (zero.toInt() or 0x2c).toByte(), zero.toInt()),
                                arrayOf<Class<*>>(intType, intType),
                            )
                        }
                        index = (method as Method).invoke(null, offset, seed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // XOR with the 64-bit constant followed by toInt keeps only the low 32 bits,
                    // so this equals an XOR with the constant's low word; the sum is then
                    // truncated to a byte, which makes the length fall in -128..127.
                    length = ((keyBytes!![index].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte() +
                        (decodeKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length comes from keyShorts at offset plus the
                    // unmasked seed, truncated to a short.
                    length = ((keyShorts!![offset + (seedKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()]
                        .toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort() +
                        (decodeKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // The starting index counts down from offset + length - 2 plus the unmasked seed,
                // plus one more when the key path was taken.
                state.index = offset + length - 2 + (seedKey.toLong() xor 0x5e1d8ddcd30f77a9L).toInt() + hasKey
                val error = errorKey
                val target: Any?
                try {
                    var method = MethodCache.lookup(-1949185822)
                    if (method == null) {
                        val zero = 0.toByte()
                        method = MethodCache.resolve(
                            1724 - TextUtils.indexOf("", "", 0, 0),
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            Drawable.resolveOpacity(0, 0) + 42,
                            -1815733579,
                            false,
                            decodeKeyString(zero, (zero.toInt() or 0x2b).toByte(), zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java),
                        )
                    }
                    // The helper receives the shared state and the buffer; its returned
                    // StringBuilder gets state.current appended as the first character.
                    target = (method as Method).invoke(null, state, salt, error, buffer)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = keyBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (i in 0 until bytes.size) {
                        decoded[i] = (bytes[i].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes = if (bytes != null) 1 else 0
                state.position = 1
                // Runs length - 1 times, because the first character was already appended. A
                // length of 3 runs for positions 1 and 2, giving three characters in total.
                while (state.position < length) {
                    if (useBytes != 0) {
                        // Post-decrement reads the table backwards, one entry for each character.
                        val value = (keyBytes!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toByte()
                        // Each character is the previous character's code plus ((entry + adjust)
                        // truncated to a byte, then XOR mask). With a previous code of 100, an
                        // entry of 5, adjust 0 and mask 0, the result is 105.
                        state.current =
                            (state.previous.code + ((value + adjust).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (keyShorts!![state.index--].toLong() xor 0x5e1d8ddcd30f77a9L).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + adjust).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    buffer.append(state.current)
                    state.previous = state.current
                    state.position = state.position + 1
                }
            }
            result[0] = buffer.toString()
        }

        // Decodes an obfuscated text through reflectively resolved helpers and stores it in outResults[0].
        private fun decodeText(text: String?, shouldReverse: Boolean, results: IntArray, outResults: Array<Any?>) {
            var raw: Any? = text
            if (text != null) {
                raw = (text as java.lang.String).getBytes("")
            }
            val textBytes = raw as ByteArray?
            val cursor = DecodeState()
            // Reading four fixed slots means an array shorter than four elements throws before any
            // decoding happens.
            val start = results[0]
            val count = results[1]
            val shift = results[2]
            val rotation = results[3]
            var chars = keyChars
            val intType = Int::class.java
            // Every character in the table is first passed through a reflected helper, and the
            // converted copy replaces the local reference.
            if (chars != null) {
                val decoded = CharArray(chars.size)
                for (i in 0 until chars.size) {
                    val original = chars[i]
                    val value: Char
                    try {
                        var method = MethodCache.lookup(-566781101)
                        if (method == null) {
                            val zero = 0.toByte()
                            val one = (zero + 1).toByte()
                            method = MethodCache.resolve(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 640,
                                (36997 - MotionEvent.axisFromString("")).toChar(),
                                -16777174 - Color.rgb(0, 0, 0),
                                -970962684,
                                false,
                                decodeKeyString(zero, one, (one - 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        value = (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                chars = decoded
            }
            var output = CharArray(count)
            // Requires start + count to be no more than the table length; otherwise arraycopy
            // throws.
            System.arraycopy(chars, start, output, 0, count)
            // A null text skips the mixing step, so the copied characters are used as they are.
            if (textBytes != null) {
                val mixed = CharArray(count)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= count) {
                        output = mixed
                        break
                    }
                    // A byte equal to 1 selects the first two-argument helper; any other byte
                    // value selects the second one.
                    if (textBytes[position] == 1.toByte()) {
                        val current = output[position]
                        val value: Char
                        try {
                            var method = MethodCache.lookup(2057678190)
                            if (method == null) {
                                val lastIndex = TextUtils.lastIndexOf("", '0') + 812
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val zero = 0.toByte()
                                val two = (zero + 2).toByte()
                                method = MethodCache.resolve(
                                    lastIndex,
                                    (13865 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41,
                                    1655865145,
                                    false,
                                    decodeKeyString(zero, two, (two - 2).toByte().toInt()),
                                    arrayOf<Class<*>>(intType, intType),
                                )
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = value
                    } else {
                        val current = output[position]
                        val value: Char
                        try {
                            var method = MethodCache.lookup(1501810157)
                            if (method == null) {
                                val mirrored = 317 - AndroidCharacter.getMirror('0').code
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                method = MethodCache.resolve(
                                    mirrored,
                                    (-1 - (if (packedPositionForChild < 0L) -1
                                    else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                                    33 - Color.alpha(0),
                                    1100226490,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType),
                                )
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = value
                    }
                    // The value just produced becomes previous, so each position depends on the
                    // output of the position before it; the first position is paired with the
                    // character 0.
                    previous = mixed[cursor.position]
                    // The loop depends on this helper to move cursor.position forward, since
                    // nothing else in the loop body changes it.
                    try {
                        var method = MethodCache.lookup(-1387387101)
                        if (method == null) {
                            val zero = 0.toByte()
                            method = MethodCache.resolve(
                                1896 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (12158 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 51,
                                -1252395660,
                                false,
                                decodeKeyString(zero, zero, zero.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places: with count 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(output, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, output, split, rotation)
                System.arraycopy(copy, rotation, output, 0, split)
            }
            if (shouldReverse) {
                val reversed = CharArray(count)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    if (position >= count) {
                        break
                    }
                    reversed[position] = output[count - position - 1]
                    cursor.position = position + 1
                }
                output = reversed
            }
            // Subtracts results[2], which is the same value as shift, from every character; with a
            // shift of 3, d becomes a.
            if (shift > 0) {
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    if (position >= count) {
                        break
                    }
                    output[position] = output[position] - results[2]
                    cursor.position = position + 1
                }
            }
            outResults[0] = String(output)
        }

        /**
         * Called only from the companion's init block, before any decode routine runs.
         */
        fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 136
        }

        /**
         * Sets the key integers and the byte and char tables; keyShorts is not assigned here, so
         * it keeps its null default.
         */
        fun initDecodeState() {
            seedKey = -1807237781
            decodeKey = -753960973
            errorKey = 1973052636
            keyBytes = byteArrayOf()
            keyChars = charArrayOf()
        }
    }
}
