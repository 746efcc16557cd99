/*
 * Plays several unrelated roles chosen by constructor and kind: a codec list filled on first use,
 * an end-of-input notifier for a compositor, a bundle holding one capture, a bounded object pool,
 * a dialog builder and a token description. number and data are shared storage whose meaning
 * depends on the role: codec-list kind and cached codec infos, input id and graph, capture id and
 * frame, pool count and slot array, or dialog theme and params. Each method casts data to the type
 * its role expects, so it works only on an instance built for that role. toString gives custom
 * text only when kind is 9.
 */
package app.tasks

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Message
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertController.RecycleListView

import asyncapi.AsyncResult
import codec.CodecListCompat
import compositing.CompositorTask
import compositing.InputSource
import dialog.CheckedItemAdapter
import dialog.DialogParams
import dialog.ItemClickHandler
import dialog.MessageDialog
import futures.FailedFuture
import futures.FutureUtils
import imaging.ImageFrame
import media.FrameProcessingError
import media.FrameProcessorListener
import mediautil.Checks
import mediautil.Utils
import transform.MultiInputGraph

import java.util.ArrayList
import java.util.Collections

class MultiTypeHolder : CaptureBundle,
    FrameProcessorListener,
    CodecListCompat {

    val kind: Int
    var number: Int = 0
    var data: Any? = null

    /**
     * This constructor and the one taking data first differ only in parameter order; both store
     * the three values as given.
     */
    constructor(number: Int, data: Any?, kind: Int) {
        this.kind = kind
        this.number = number
        this.data = data
    }

    /**
     * The list is stored in data, and number starts at 0.
     */
    constructor(kind: Int, list: ArrayList<*>) {
        this.kind = kind
        this.number = 0
        this.data = list
    }

    constructor(data: Any?, number: Int, kind: Int) {
        this.kind = kind
        this.data = data
        this.number = number
    }

    /**
     * number becomes the Int stored under tag in the frame's tag bundle. A missing frame info or
     * tag throws IllegalArgumentException, and a non-Int value fails the cast.
     */
    constructor(frame: ImageFrame, tag: String) {
        kind = 0
        val frameInfo = frame.getFrameInfo()
            ?: throw IllegalArgumentException("ImageProxy has no associated ImageInfo")
        val tagValue = frameInfo.getTagBundle().tags[tag] as Int?
            ?: throw IllegalArgumentException("ImageProxy has no associated tag")
        number = tagValue
        data = frame
    }

    // Object pool with room for maxPoolSize instances
    constructor(maxPoolSize: Int) {
        kind = 6
        // The pool size must be positive; all slots start null, and number, the count of pooled
        // instances, starts at 0.
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        data = arrayOfNulls<Any>(maxPoolSize)
    }

    // Dialog builder; number holds the resolved theme
    constructor(context: Context) {
        kind = 8
        // The theme is resolved twice, first from 0 and then from that result for the wrapper
        // context; number keeps the first result, which create later passes to MessageDialog.
        val theme = MessageDialog.resolveDialogTheme(context, 0)
        data = DialogParams(ContextThemeWrapper(context, MessageDialog.resolveDialogTheme(context, theme)))
        number = theme
    }

    constructor(marker: Byte, kind: Int) {
        this.kind = kind
        // marker is ignored. Kind 5 stores a one-element list holding null with number 1, kind 7
        // returns with number 0 and data null, and every other kind sets number 0.
        when (kind) {
            5 -> {
                number = 1
                data = Collections.singletonList(null)
            }
            7 -> return
            else -> number = 0
        }
    }

    override fun getCodecCount(): Int {
        // On the first call, the codec infos are loaded with number as the MediaCodecList kind and
        // cached in data; later calls reuse the cached array.
        if (data == null) {
            data = MediaCodecList(number).codecInfos
        }

        return (data as Array<MediaCodecInfo>).size
    }

    override fun getCodecInfo(index: Int): MediaCodecInfo {
        if (data == null) {
            data = MediaCodecList(number).codecInfos
        }

        // An index outside the cached array throws ArrayIndexOutOfBoundsException.
        return (data as Array<MediaCodecInfo>)[index]
    }

    override fun updateSession() {
        val player = data as MultiInputGraph
        val mediaSourceId = number
        val compositor = player.compositor

        // Marking the input ended and the checks that follow all run under the compositor's lock.
        synchronized(compositor) {
            // The input must be registered and a primary input must be set; checkState fails
            // otherwise.
            Checks.checkState(Utils.contains(compositor.inputSources, mediaSourceId))
            val primaryIndex = compositor.primaryInputIndex
            var allSourcesEnded = false
            Checks.checkState(primaryIndex != -1)
            (compositor.inputSources.get(mediaSourceId) as InputSource).isInputEnded = true
            // Check if all inputs have ended.

            var index = 0
            // The scan stops at the first input that has not ended, and allSourcesEnded is set
            // only if it passes every source. For example, with three inputs of which two have
            // ended, marking the third lets the loop reach size 3 and set true.
            while (true) {
                if (index >= compositor.inputSources.size()) {
                    allSourcesEnded = true
                    break
                }
                if (!(compositor.inputSources.valueAt(index) as InputSource).isInputEnded) {
                    break
                }
                index++
            }
            compositor.allInputsEnded = allSourcesEnded

            // These steps run only when the primary input has no queued frame infos: excess frames
            // are released if this input is the primary, and onEnded fires and the method returns
            // if every input has ended.
            if ((compositor.inputSources.get(compositor.primaryInputIndex) as InputSource).frameInfos.isEmpty()) {
                if (mediaSourceId == compositor.primaryInputIndex) {
                    compositor.releaseExcessFrames()
                }
                if (allSourcesEnded) {
                    compositor.listener.onEnded()
                    return
                }
            }

            // A non-primary input with exactly one queued frame info leads to a CompositorTask of
            // kind 0 being submitted.
            if (mediaSourceId != compositor.primaryInputIndex && (compositor.inputSources.get(mediaSourceId) as InputSource).frameInfos.size == 1) {
                compositor.taskExecutor.submit(CompositorTask(compositor, 0))
            }
        }
    }

    override fun getCaptureIds(): List<Int> {
        return listOf<Int>(number)
    }

    override fun getCaptureFuture(captureId: Int): AsyncResult {
        // The bundle holds only the id in number; any other id gets a failed future with
        // IllegalArgumentException, and the matching id gets an immediate future of the stored
        // frame.
        if (captureId != number) {
            val error = IllegalArgumentException("Capture id does not exist in the bundle")
            val directRunner = FutureUtils.directRunner
            return FailedFuture(error)
        }
        return FutureUtils.immediate(data as ImageFrame)
    }

    override fun onProgress(progress: Int, timestamp: Int) {
    }

    override fun onTimestamp(timestamp: Long) {
    }

    override fun setResult(result: FrameProcessingError?) {
        val native = data as MultiInputGraph

        // A null result is replaced by FrameProcessingError.from(null) before it reaches the
        // graph's error listener.
        val result1 = result ?: FrameProcessingError.from(result)
        native.errorListener.onError(result1)
    }

    override fun reset() {
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * The pool is last-in, first-out, and number is its count. For example, with 2 pooled items,
     * acquire returns slot 1, clears it and leaves number 1; with 0 items it returns null.
     */
    fun acquire(): Any? {
        var index = number
        if (index > 0) {
            index--
            val pool = data as Array<Any?>
            val instance = pool[index] as Any
            pool[index] = null
            number--
            return instance
        }
        return null
    }

    fun create(): MessageDialog {
        val params = data as DialogParams
        val dialog = MessageDialog(params.context, number)
        val customTitleView: View? = params.customTitleView
        val controller = dialog.controller
        // A custom title view takes precedence; title and icon are applied only without it, and
        // their views are updated only if the controller already has them.
        if (customTitleView != null) {
            controller.customTitleView = customTitleView
        } else {
            val title: CharSequence? = params.title
            if (title != null) {
                controller.title = title
                val titleView: TextView? = controller.titleView
                if (titleView != null) {
                    titleView.setText(title)
                }
            }
            val icon: Drawable? = params.icon
            if (icon != null) {
                controller.icon = icon
                val iconView: ImageView? = controller.iconView
                if (iconView != null) {
                    iconView.setVisibility(0)
                    controller.iconView.setImageDrawable(icon)
                }
            }
        }
        val negativeText: CharSequence? = params.negativeButtonText
        if (negativeText != null) {
            val negativeListener = params.negativeButtonListener
            // -2 is the negative button
            val message: Message? = if (negativeListener != null) controller.handler.obtainMessage(-2, negativeListener) else null
            // The button text is set even without a listener, in which case the message is null.
            controller.negativeButtonText = negativeText
            controller.negativeButtonMessage = message
        }
        // The list is built only when the params have an adapter.
        if (params.adapter != null) {
            val layout = controller.listLayout
            val listView = params.inflater.inflate(layout, null) as RecycleListView
            // Single choice selects the single-choice item layout and, further down, choice mode
            // 1, which is ListView.CHOICE_MODE_SINGLE.
            val itemLayout = if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.listItemLayout
            val adapter = params.adapter
            controller.adapter = if (adapter == null) {
                CheckedItemAdapter(params.context, itemLayout, android.R.id.text1, null)
            } else {
                adapter as ListAdapter
            }
            controller.checkedItem = params.checkedItem
            if (params.onClickListener != null) {
                // Item clicks go through ItemClickHandler only when an onClickListener is set.
                listView.setOnItemClickListener(ItemClickHandler(params, controller))
            }
            if (params.isSingleChoice) {
                listView.setChoiceMode(1)
            }
            controller.listView = listView
        }
        val view: View? = params.view
        if (view != null) {
            // A custom content view also sets viewSpacingSpecified to false.
            controller.view = view
            controller.viewSpacingSpecified = false
        }
        // The dialog is always cancelable, also by touching outside, and its cancel and dismiss
        // listeners are set to null; a key listener is set only when one is given.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val keyListener = params.keyListener
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener)
        }
        return dialog
    }

    fun release(instance: Any) {
        val size = number
        val pool = data as Array<Any?>
        // The duplicate check covers only the first number slots and throws IllegalStateException
        // on a match by identity.
        for (index in 0 until size) {
            if (pool[index] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        var count = number
        // When the pool is full, the instance is not stored and no error is raised. For example,
        // with size 2 and number 2, release leaves the pool unchanged.
        if (count < pool.size) {
            pool[count] = instance
            count++
            number = count
        }
    }

    override fun toString(): String {
        return when (kind) {
            // number selects the token type: -1 is end of file, and 0 is a value that includes
            // data in its text; any number outside -1 to 6 yields an empty string.
            9 -> {
                val sb = StringBuilder()
                when (number) {
                    -1 -> sb.append("END OF FILE")
                    0 -> sb.append("VALUE(").append(data).append(")")
                    1 -> sb.append("LEFT BRACE({)")
                    2 -> sb.append("RIGHT BRACE(})")
                    3 -> sb.append("LEFT SQUARE([)")
                    4 -> sb.append("RIGHT SQUARE(])")
                    5 -> sb.append("COMMA(,)")
                    6 -> sb.append("COLON(:)")
                }
                sb.toString()
            }
            else -> {
                super.toString()
            }

        }
    }

    /**
     * mimeType is ignored, and the check goes to the capabilities object alone.
     */
    override fun isFeatureSupported(feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureSupported(feature)
    }

    override fun isFeatureRequired(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureRequired(feature)
    }
}
