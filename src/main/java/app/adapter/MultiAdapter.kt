/*
 * Routes many unrelated callback and service interfaces through one class: each instance holds a
 * mode number in kind and one target object, and most methods cast target to the type they need,
 * so calling a method on an instance built for another purpose fails with a ClassCastException.
 * Constructors fix the pairing; for example, mode 7 gives the cue list behind addCues, getCuesAt,
 * the change-time methods and discardCuesBefore, and mode 3 gives the XML factory behind parse.
 * Where one interface serves several targets, kind picks the branch, as in onLoadError,
 * onLoadCompleted and collect. The companion adds AES-GCM helpers with a 12-byte IV prefix,
 * analytics JSON, consent parsing and in-place byte unscrambling.
 */
package app.adapter

import analytics.AnalyticsEventSink

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.widget.EditText

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import apiclient.ConnectionFailureHandler

import arith.Remainders

import arrays.CollectionOps

import bitmix.Shuffle

import breadcrumbs.BreadcrumbProvider

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.google.common.collect.Iterables

import content.ContentInfoView

import core.BreadcrumbWriter
import core.CrashController
import core.EditTextHelper
import core.LogWriteTask

import coroutines.Resumable

import cues.CueStore

import datasource.SourceInputStream

import emoji.EditTextWatcher
import emoji.WatchingEditableFactory

import flow.CollectContinuation
import flow.ValueCollector
import flow.ValueFlow

import flowimpl.ContextCollector

import gate.LoadGate

import gmsclient.ServiceClient

import io.flutter.plugin.common.BasicMessageChannel

import java.io.IOException
import java.net.BindException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.ArrayList
import java.util.Arrays
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.ShortBufferException

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import loading.LoadAction
import loading.LoadCallback
import loading.LoadRunner
import loading.Loadable
import loading.ResponseParser

import loadjob.SyncedLoadTask

import manifest.ManifestParser

import measurement.ConsentCodes
import measurement.ConsentValue
import measurement.ErrorEventSink
import measurement.EventRecorder
import measurement.FlowHolder

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

import parsing.ParseFailure

import pigeon.MalwareFinding
import pigeon.MalwareReplyHandler
import pigeon.MalwareReportApi
import pigeon.PackageDetails

import plugin.ThreatPlugin

import prefs.BitOps
import prefs.PrefStores

import printing.PrintJobCallback

import rasp.RaspConfig
import rasp.SuspiciousApp

import replies.ReplyCallback

import results.ResultChecks

import securestore.CipherLogMessage
import securestore.EncryptLogMessage
import securestore.EncryptedPayload
import securestore.KeySpecCustomizer
import securestore.SecureLog

import settings.AppSettings

import source.FormatChangeListener

import store.ForwardingCollector
import store.StoreInput
import store.StoreTransform

import streaming.LoaderInfo
import streaming.MediaLoadable
import streaming.PeriodTask
import streaming.PlaybackFailure
import streaming.StreamPeriod
import streaming.StreamSource
import streaming.StreamTrack
import streaming.TrackTiming
import streaming.TransportFailure

import subtitle.TimedCues

import support.Helpers

import video.FrameListener
import video.FrameRenderedEvent
import video.VideoRenderer

class MultiAdapter: ProfileInstaller.DiagnosticsCallback, LoadCallback, FormatChangeListener, ResponseParser, ContentInfoView,
    CueStore, BaseGmsClient.ConnectionProgressReportCallbacks, BaseGmsClient.BaseOnConnectionFailedListener, ValueFlow, AnalyticsEventSink,
    BreadcrumbProvider, FrameListener, SuccessContinuation<Any?, Any?>, StoreTransform, ErrorEventSink {
    /**
     * Fixed per instance; onLoadError and onLoadCompleted branch on 2, collect on 11 and toString
     * on 4, and any other value takes their default branch.
     */
    val kind: Int
    /**
     * The one object every typed method casts to; it is a var only because registerHandler swaps
     * in a breadcrumb writer after construction.
     */
    var target: Any? = null

    /**
     * Performs no check that value matches mode; forConsent, for example, builds mode 27 this way
     * and the caller must keep value and mode consistent.
     */
    constructor(value: Any?, mode: Int) {
        this.kind = mode
        this.target = value
    }

    // Builds a signature of the configuration; when it is not yet stored, all stored preferences are reset.
    constructor(config: RaspConfig) {
        // The remaining entries are appended with no separator, so primary ["a", "b"], secondary
        // ["c"], one group ["d"] and extra ["e"] give the signature "a, bcde".
        this.kind = 24
        this.target = config
        val builder = StringBuilder()
        val primary = config.primaryEntries
        // A null list is replaced by text produced from unscramble, so the signature is always
        // built from four parts.
        var primaryText: String? = if (primary == null) null else primary.joinToString()
        if (primaryText == null) {
            val bytes = byteArrayOf()
            unscramble(bytes, byteArrayOf())
            val charset = StandardCharsets.UTF_8
            primaryText = String(bytes, charset).intern()
        }
        builder.append(primaryText)
        val secondary = config.secondaryEntries
        var secondaryText: String? = if (secondary == null) null else secondary.joinToString()
        if (secondaryText == null) {
            val bytes = byteArrayOf()
            unscramble(bytes, byteArrayOf())
            val charset = StandardCharsets.UTF_8
            secondaryText = String(bytes, charset).intern()
        }
        builder.append(secondaryText)
        val groups = config.groupedEntries
        if (groups != null) {
            // Each group contributes its own joined text and groups are concatenated directly;
            // only a null group list falls back to unscrambled text.
            for (group in groups) {
                builder.append(group.joinToString())
            }
        } else {
            val bytes = byteArrayOf()
            unscramble(bytes, byteArrayOf())
            val charset = StandardCharsets.UTF_8
            builder.append(String(bytes, charset).intern())
        }
        val extra = config.extraEntries
        var extraText: String? = if (extra == null) null else extra.joinToString()
        if (extraText == null) {
            val bytes = byteArrayOf()
            unscramble(bytes, byteArrayOf())
            val charset = StandardCharsets.UTF_8
            extraText = String(bytes, charset).intern()
        }
        val signature = builder.append(extraText).toString()
        val charset = StandardCharsets.UTF_8
        // A missing entry under this signature means the stored preferences were built for a
        // different configuration, so all three stores are wiped.
        if (PrefStores.signatureStore.read(signature) == null) {
            val tagBytes = byteArrayOf()
            PrefStores.decode(tagBytes, byteArrayOf())
            String(tagBytes, charset).intern()
            // The signature store is cleared before the new entry is written, so afterwards it
            // holds only the entry for the current signature.
            val editor = PrefStores.signatureStore.prefs.edit()
            editor.clear()
            editor.apply()
            val marker = byteArrayOf(83)
            PrefStores.decode(marker, byteArrayOf())
            // The stored value comes from PrefStores.decode of a one-byte table; only its presence
            // under the signature key is checked on the next construction.
            PrefStores.signatureStore.write(signature, String(marker, charset).intern())
            // The secondary and primary stores are wiped only on a signature change, so their
            // contents survive as long as the configuration stays the same.
            val secondaryEditor = PrefStores.secondary.prefs.edit()
            secondaryEditor.clear()
            secondaryEditor.apply()
            val primaryEditor = PrefStores.primary.prefs.edit()
            primaryEditor.clear()
            primaryEditor.apply()
        }
    }

    /**
     * Picks the target from the mode: 7 an ArrayList, 3 an XmlPullParserFactory, 12 a
     * CopyOnWriteArrayList, 20 an AtomicBoolean set to false, 13 null, and every other mode a
     * HashSet.
     */
    constructor(mode: Int) {
        this.kind = mode
        this.target =
            when (mode) {
                7 -> ArrayList<Any?>()
                3 -> try {
                    XmlPullParserFactory.newInstance()
                } catch (e: XmlPullParserException) {
                    // Rethrows as an unchecked exception so the constructor declares no checked
                    // exception; construction then fails outright.
                    throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
                }
                12 -> CopyOnWriteArrayList<Any?>()
                20 -> AtomicBoolean(false)
                13 -> null
                else -> HashSet<Any?>()
            }
    }

    /**
     * Wires the EditText to a watcher and installs one shared editable factory, keeping both in an
     * EditTextHelper that becomes the target.
     */
    constructor(editText: EditText) {
        this.kind = 22
        val helper = EditTextHelper()
        helper.editText = editText
        val watcher = EditTextWatcher(editText)
        helper.watcher = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked locking: the unlocked check skips the lock once the factory exists, and
        // the second check under LOCK stops two racing threads from each creating one.
        if (WatchingEditableFactory.instance == null) {
            val lock = WatchingEditableFactory.LOCK
            synchronized(lock) {
                if (WatchingEditableFactory.instance == null) {
                    val factory = WatchingEditableFactory()
                    // The class is looked up without initializing it; any failure is swallowed so
                    // the factory is still created, leaving watcherClass unchanged.
                    try {
                        WatchingEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            WatchingEditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    // Published last, after watcherClass is set, so a thread that sees the
                    // instance also sees the lookup result under the same lock.
                    WatchingEditableFactory.instance = factory
                }
            }
        }
        // Every EditText passed here receives the same factory instance.
        editText.setEditableFactory(WatchingEditableFactory.instance)
        this.target = helper
    }

    /**
     * The block is invoked by collect with kind 11 as a suspend lambda taking the wrapped
     * collector and the continuation frame.
     */
    constructor(block: Function2<Any?, Any?, Any?>) {
        this.kind = 11
        this.target = block
    }

    /**
     * Kind 4 lets getClip, getFlags, getSource, getWrapped and toString read straight from this
     * ContentInfo.
     */
    constructor(info: ContentInfo) {
        this.kind = 4
        this.target = info
    }

    private fun ignoreLoadCanceled(loadable: Loadable, elapsed: Long, duration: Long, released: Boolean) {}

    /**
     * Events arriving before registerHandler has set a writer are dropped silently, because target
     * is still whatever the constructor stored.
     */
    override fun onAnalyticsEvent(name: String, params: Bundle) {
        val handler = target as BreadcrumbWriter?
        if (handler != null) {
            try {
                val message = serializeEvent(name, params)
                val crashCore = handler.crashCore
                // The breadcrumb is stamped with milliseconds since the crash core's start time,
                // not with wall-clock time.
                val elapsed = System.currentTimeMillis() - crashCore.startTime
                // The write is queued on the crash core's worker so the analytics caller does not
                // block on disk access.
                crashCore.workers.queue.submit(LogWriteTask(crashCore, elapsed, message, 1))
                return
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
                return
            }
        }
    }

    /**
     * Linear scan over a list kept sorted by start time by addCues; returns the first index whose
     * start is strictly after time, or size. Starts [0, 10, 20] with time 10 give 2, and time 25
     * gives 3.
     */
    fun indexOfFirstLaterStart(time: Long): Int {
        val list = target as ArrayList<*>
        for (index in 0 until list.size) {
            if (time < (list[index] as TimedCues).startTime) {
                return index
            }
        }
        return list.size
    }

    /**
     * Loads the AndroidKeyStore (load(null) is needed before any lookup) and returns the key
     * already stored under alias; only when none exists does it generate a 256-bit AES key for GCM
     * without padding. Purpose 3 is encrypt plus decrypt, and the key requires user
     * authentication. The customizer runs after these defaults, so anything it sets overrides
     * them. A non-secret key under the alias makes the cast throw.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableKeyException::class,
        CertificateException::class
    )
    fun getOrCreateKey(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val key: Key? = keyStore.getKey(alias, null)
        if (key != null) {
            return key as SecretKey
        }
        val builder = KeyGenParameterSpec.Builder(alias, 3)
        builder.setBlockModes("GCM")
        builder.setEncryptionPaddings("NoPadding")
        builder.setKeySize(256)
        builder.setUserAuthenticationRequired(true)
        (target as KeySpecCustomizer).customize(builder)
        val spec = builder.build()
        val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        generator.init(spec)
        return generator.generateKey()
    }

    fun reportHtmlError(error: String) {
        // Reports the failure to the Flutter side over the plugin's method channel, tagged with
        // the job id so the caller can match it to the print job.
        val job = (target as PrintJobCallback).job
        val plugin = job.plugin
        val arguments = HashMap<String, Any?>()
        arguments["error"] = error
        arguments["job"] = job.jobId
        plugin.channel.invokeMethod("onHtmlError", arguments)
    }

    /**
     * Converts each suspicious app into a finding and sends the list to Flutter; nothing happens
     * when the plugin has no context.
     */
    fun onMalwareDetected(packageInfo: List<*>) {
        val plugin = target as ThreatPlugin
        val context = plugin.context
        if (context != null) {
            val findings = ArrayList<Any?>(CollectionOps.sizeOr(packageInfo, 10))
            for (app in packageInfo as List<SuspiciousApp>) {
                val info = app.packageInfo
                val packageName = info.packageName
                val applicationInfo = info.applicationInfo
                var installer: String? = null
                val label: String?
                if (applicationInfo != null) {
                    val applicationLabel = context.packageManager.getApplicationLabel(applicationInfo)
                    label = applicationLabel as String
                } else {
                    label = null
                }
                // API 28 and later read the 64-bit longVersionCode; older releases fall back to
                // the int versionCode, both as decimal text.
                val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toString() else info.versionCode.toString()
                try {
                    // API 30 and later use getInstallSourceInfo and older releases use
                    // getInstallerPackageName; on any exception installer stays null and the
                    // finding is still added.
                    installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.packageManager.getInstallSourceInfo(packageName).installingPackageName
                    else context.packageManager.getInstallerPackageName(packageName)
                } catch (e: Throwable) {
                    ResultChecks.failure(e)
                }
                val details = PackageDetails(packageName, null, label, version, installer)
                val reason = app.reason
                findings.add(MalwareFinding(details, reason))
            }
            // Without an api the findings are built but never sent.
            val api = plugin.api
            if (api != null) {
                val callback = ReplyCallback(1)
                val suffix = api.suffix
                // A non-empty suffix is joined with a dot, so suffix "x" targets the channel name
                // followed by ".x"; an empty suffix uses the base name.
                val channelName = "dev.flutter.pigeon.freerasp.TalsecPigeonApi.onMalwareDetected" +
                    if (suffix.length > 0) "." + suffix else ""
                val messenger = api.messenger
                val codec = MalwareReportApi.codec.value
                // A new message channel is created per report; the reply is delivered to
                // MalwareReplyHandler together with the callback and channel name.
                BasicMessageChannel<Any?>(messenger, channelName, codec)
                    .send(Helpers.toWireList(findings), MalwareReplyHandler(callback, channelName))
            }
        }
    }

    fun handlePlaybackError(error: PlaybackFailure) {
        val period = target as StreamPeriod
        // A transport failure while not yet on TCP switches the period to TCP instead of surfacing
        // an error; any other failure, or one already on TCP, is stored.
        if (error is TransportFailure && !period.usingTcp) {
            StreamPeriod.retryOverTcp(period)
            return
        }
        period.playbackError = error
    }

    /**
     * Called when playback starts with one timing per track. Tracks missing from the timings
     * invalidate the timeline; matching loadables then receive their first timestamp, sequence
     * number and seek data; finally any pending or retry seek is resolved. Long.MIN_VALUE + 1
     * serves throughout as the sentinel for an unset position or timestamp.
     */
    fun handlePlaybackStarted(startPosition: Long, timings: ImmutableList<*>) {
        val period = target as StreamPeriod
        val paths = ArrayList<String>(timings.size)
        for (index in 0 until timings.size) {
            val path = (timings[index] as TrackTiming).uri.path
            // A timing URI without a path makes this throw.
            paths.add(path!!)
        }
        for (index in 0 until period.selectedTracks.size) {
            // A selected track whose path is absent from the timings triggers a timeline refresh;
            // with several absent tracks the refresh runs once per track.
            if (!paths.contains((period.selectedTracks[index] as StreamTrack).loadable.channel.uri.path)) {
                val source = period.listener.source as StreamSource
                source.timelineValid = false
                source.refreshTimeline()
                // A seek pending across a timeline change cannot be honoured as requested, so all
                // three seek positions are reset to the sentinel and restartPending asks for a
                // restart.
                if (period.isSeekPending()) {
                    period.restartPending = true
                    period.pendingSeekPosition = -9223372036854775807L
                    period.requestedSeekPosition = -9223372036854775807L
                    period.pendingRetrySeekPosition = -9223372036854775807L
                }
            }
        }
        for (index in 0 until timings.size) {
            val timing = timings[index] as TrackTiming
            val uri = timing.uri
            val loaders = period.loaderInfos
            var position = 0
            var loadable: MediaLoadable? = null
            // Finds the first loader that is not canceled and whose channel URI equals this
            // timing's URI; canceled loaders are skipped even when their URI matches.
            while (true) {
                if (position >= loaders.size) {
                    loadable = null
                    break
                }
                if (!(loaders[position] as LoaderInfo).canceled) {
                    val track = (loaders[position] as LoaderInfo).track
                    if (track.loadable.channel.uri == uri) {
                        loadable = track.loadable
                        break
                    }
                }
                position++
            }
            if (loadable != null) {
                val timestamp = timing.timestamp
                if (timestamp != -9223372036854775807L) {
                    // A locked timing keeps its existing values, so only the first report after
                    // unlocking is recorded; a sentinel timestamp is never stored.
                    if (!loadable.timing.locked) {
                        loadable.timing.firstTimestamp = timestamp
                    }
                }
                val sequenceNumber = timing.sequenceNumber
                if (!loadable.timing.locked) {
                    loadable.timing.firstSequenceNumber = sequenceNumber
                }
                if (period.isSeekPending()) {
                    // Equal pending and requested positions mean no newer seek arrived meanwhile,
                    // so this start satisfies the seek and the loadable records its position and
                    // timestamp.
                    if (period.pendingSeekPosition == period.requestedSeekPosition) {
                        loadable.seekPosition = startPosition
                        loadable.seekTimestamp = timestamp
                    }
                }
            }
        }
        if (period.isSeekPending()) {
            val pending = period.pendingSeekPosition
            val requested = period.requestedSeekPosition
            // A satisfied seek just clears both positions; otherwise a newer seek came in during
            // startup, so the pending marker is cleared and seekTo runs with the latest request.
            if (pending == requested) {
                period.pendingSeekPosition = -9223372036854775807L
                period.requestedSeekPosition = -9223372036854775807L
                return
            }
            period.pendingSeekPosition = -9223372036854775807L
            period.seekTo(requested)
            return
        }
        val retrySeek = period.pendingRetrySeekPosition
        // A seek saved before a TCP fallback is replayed only once the period actually runs over
        // TCP, then cleared so it runs once.
        if (retrySeek != -9223372036854775807L && period.usingTcp) {
            period.seekTo(retrySeek)
            period.pendingRetrySeekPosition = -9223372036854775807L
        }
    }

    fun handleTimelineFailure(message: String, cause: IOException?) {
        (target as StreamPeriod).preparationError = if (cause == null) IOException(message) else IOException(message, cause)
    }

    override fun logEvent(origin: String?, name: String?, params: Bundle?) {
        val recorder = target as EventRecorder
        // Only calls with a null or empty origin are accepted; the event is always recorded with
        // origin "auto", name "_err" and the current wall-clock time.
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        recorder.record("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        (target as ConnectionFailureHandler).onConnectionFailed(result)
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun clear() {
        (target as ArrayList<*>).clear()
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, input: SourceInputStream): Any? {
        try {
            val parser = (target as XmlPullParserFactory).newPullParser()
            parser.setInput(input, null)
            return ManifestParser(uri.toString()).parse(parser)
        } catch (e: XmlPullParserException) {
            throw ParseFailure.malformed(null, e)
        }
    }

    /**
     * Nothing happens without an output surface; with one, the event is posted with the
     * elapsedRealtime of this call, and firstFrameReported is set even when no handler exists to
     * receive the event.
     */
    override fun onFirstFrameRendered() {
        val renderer = target as VideoRenderer
        val surface = renderer.outputSurface
        if (surface != null) {
            val dispatcher = renderer.eventDispatcher
            val handler = dispatcher.handler
            if (handler != null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                handler.post(FrameRenderedEvent(dispatcher, surface, elapsedRealtime))
            }
            renderer.firstFrameReported = true
        }
    }

    /**
     * Returns the next time after time at which the active cues change: the next start, or the end
     * of the preceding group if it falls earlier inside the gap, and Long.MIN_VALUE when nothing
     * changes. Groups [0,5) and [10, open): time 3 gives 5, time 7 gives 10, time 12 gives
     * Long.MIN_VALUE because the last end is the sentinel.
     */
    override fun getNextChangeTime(time: Long): Long {
        val list = target as ArrayList<*>
        if (list.isEmpty()) {
            return Long.MIN_VALUE
        }
        if (time < (list[0] as TimedCues).startTime) {
            return (list[0] as TimedCues).startTime
        }
        for (index in 1 until list.size) {
            val cues = list[index] as TimedCues
            val start = cues.startTime
            if (time < start) {
                val previousEnd = (list[index - 1] as TimedCues).endTime
                if (previousEnd != -9223372036854775807L && previousEnd > time && previousEnd < start) {
                    return previousEnd
                }
                return start
            }
        }
        val lastEnd = (Iterables.getLast(list) as TimedCues).endTime
        if (lastEnd != -9223372036854775807L && time < lastEnd) {
            return lastEnd
        }
        return Long.MIN_VALUE
    }

    override fun registerHandler(handler: BreadcrumbWriter) {
        // Replaces whatever the constructor stored, after which onAnalyticsEvent treats target as
        // the breadcrumb writer.
        this.target = handler
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    /**
     * Returns the cues of the last group starting at or before time, or an empty list when no
     * group has started or that group has already ended. Groups [0,5) and [10, open): time 4 gives
     * group 0, time 5 gives empty because the end is exclusive, time 11 gives group 1.
     */
    override fun getCuesAt(time: Long): ImmutableList<*> {
        var index = indexOfFirstLaterStart(time)
        if (index == 0) {
            return ImmutableList.of<Any>()
        }
        val list = target as ArrayList<*>
        index--
        val cues = list[index] as TimedCues
        val end = cues.endTime
        if (end != -9223372036854775807L && time >= end) {
            return ImmutableList.of<Any>()
        }
        return cues.cues
    }

    override fun onReportServiceBinding(result: ConnectionResult) {
        val client = target as ServiceClient
        // A successful binding continues straight to connectService with the client's scopes; any
        // other result goes to the failure listener and is dropped when none is set.
        if (result.errorCode == ConnectionResult.SUCCESS) {
            client.connectService(null, client.scopes())
            return
        }
        val listener = client.failureListener
        if (listener != null) {
            listener.onConnectionFailed(result)
        }
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {
        // Logs the same fixed text whatever code and data are passed.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Codes the switch does not list map to an empty message.
        val message = when (code) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // The three failure codes are logged at error level with data as the throwable; every
        // other code is logged at debug level.
        if (code != ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND && code != ProfileInstaller.RESULT_IO_EXCEPTION &&
            code != ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    /**
     * Inserts the group so the list stays sorted by start time, placing it after any group with an
     * equal start. The return value says whether the new group is the one getCuesAt(time) would
     * now pick. Starts [0, 8], new start 5 and time 10: the group at 8 starts before 10 and
     * supersedes it, so 5 goes in at index 1 and false is returned.
     */
    override fun addCues(cues: TimedCues, time: Long): Boolean {
        val list = target as ArrayList<TimedCues>
        val start = cues.startTime
        // A sentinel start would break the ordering, so it is rejected with
        // IllegalArgumentException.
        Preconditions.checkArgument(start != -9223372036854775807L)
        var inRange: Boolean
        if (start <= time) {
            val end = cues.endTime
            if (end == -9223372036854775807L || time < end) {
                inRange = true
            } else {
                inRange = false
            }
        } else {
            inRange = false
        }
        for (index in list.size - 1 downTo 0) {
            if (start >= list[index].startTime) {
                list.add(index + 1, cues)
                return inRange
            }
            // A later existing group that has already started by time takes over at time, so the
            // new group cannot be the current one.
            if (list[index].startTime <= time) {
                inRange = false
            }
        }
        list.add(0, cues)
        return inRange
    }

    /**
     * Runs once app settings load: with settings, cached crash reports are sent on the primary
     * worker and the unsent-reports task is completed; with null settings nothing is sent. Both
     * paths return an already completed null task, so chained work is never failed here.
     */
    override fun then(value: Any?): Task<Any?> {
        val settings = value as AppSettings?
        val holder = target as FlowHolder
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        }
        val controller = holder.value as CrashController
        CrashController.prepare(controller)
        controller.reportUploader.sendReports(controller.workerPool.primary, null)
        controller.unsentReportsTask.trySetResult(null)
        return Tasks.forResult(null)
    }

    /**
     * For kind 2 the outcome depends on the period's state; every other kind fails the owning task
     * and stops retrying.
     */
    override fun onLoadError(loadable: Loadable, elapsed: Long, duration: Long, error: IOException, errorCount: Int): LoadAction {
        when (kind) {
            2 -> {
                val mediaLoadable = loadable as MediaLoadable
                val period = target as StreamPeriod
                // Before preparation finishes, any error is stored as the preparation error.
                if (!period.prepared) {
                    period.preparationError = error
                } else if (error.cause is BindException) {
                    // The post-increment allows retries while the counter is 0, 1 and 2; after
                    // three retries, later bind failures return DONT_RETRY.
                    if (period.bindRetryCount++ < 3) {
                        return LoadRunner.RETRY
                    }
                } else {
                    period.playbackError = PlaybackFailure(mediaLoadable.channel.uri.toString(), error)
                }
                return LoadRunner.DONT_RETRY
            }
            else -> {
                (target as SyncedLoadTask).owner.fail(error)
                return LoadRunner.DONT_RETRY
            }
        }
    }

    /**
     * Kind 11 runs the stored suspend block as a hand-written state machine; every other kind
     * forwards to the flow holder through a ForwardingCollector and reports Unit unless it
     * suspended.
     */
    override fun collect(collector: ValueCollector, continuation: Resumable): Any? {
        when (kind) {
            11 -> {
                var frame: CollectContinuation? = null
                if (continuation is CollectContinuation) {
                    val pendingLabel = continuation.label
                    // A set sign bit on the label marks a resume of this same frame; the bit is
                    // removed and the frame reused, otherwise a new frame wraps the caller's
                    // continuation.
                    if ((pendingLabel and Int.MIN_VALUE) != 0) {
                        continuation.label = pendingLabel - Int.MIN_VALUE
                        frame = continuation
                    }
                }
                if (frame == null) {
                    frame = CollectContinuation(this, continuation)
                }
                val result = frame.result
                val label = frame.label
                val savedCollector: Resumable
                // Label 1 is a resume after suspension: the stored result is checked for failure,
                // and the saved collector is released before any rethrow.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    savedCollector = frame.savedCollector
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        savedCollector.releaseIntercepted()
                        throw e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val contextCollector = ContextCollector(collector, frame.context)
                    val outcome: Any?
                    try {
                        // The collector and label 1 are stored before the block runs, so a later
                        // resume finds the state it needs even if the block suspends.
                        frame.savedCollector = contextCollector
                        frame.label = 1
                        outcome = (target as Function2<Any?, Any?, Any?>).invoke(contextCollector, frame)
                    } catch (e: Throwable) {
                        contextCollector.releaseIntercepted()
                        throw e
                    }
                    // A suspended block leaves the collector held; it is released only when the
                    // resume path reaches label 1 and completes.
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    savedCollector = contextCollector
                }
                // Both completion paths release the wrapped collector exactly once before
                // returning Unit.
                savedCollector.releaseIntercepted()
                return Unit
            }
            else -> {
                val outcome = (target as FlowHolder).collect(ForwardingCollector(collector, 0), continuation)
                return if (outcome !== COROUTINE_SUSPENDED) Unit else outcome
            }
        }
    }

    /**
     * Returns the latest change time at or before time: a start equal to time, the end of the
     * preceding group if already passed, otherwise that group's start; the sentinel when the list
     * is empty or time precedes the first start. Groups [0,5) and [10, open): time 7 gives 5, time
     * 3 gives 0, time 10 gives 10.
     */
    override fun getPreviousChangeTime(time: Long): Long {
        val list = target as ArrayList<*>
        if (!list.isEmpty() && time >= (list[0] as TimedCues).startTime) {
            for (index in 1 until list.size) {
                val start = (list[index] as TimedCues).startTime
                if (time == start) {
                    return start
                }
                if (time < start) {
                    val previous = list[index - 1] as TimedCues
                    val end = previous.endTime
                    if (end != -9223372036854775807L && end <= time) {
                        return end
                    }
                    return previous.startTime
                }
            }
            val last = Iterables.getLast(list) as TimedCues
            val end = last.endTime
            if (end != -9223372036854775807L && time >= end) {
                return end
            }
            return last.startTime
        }
        return -9223372036854775807L
    }

    override fun transform(input: StoreInput): Any? {
        // Requires a target that is a one-argument function, as stored through the value-and-mode
        // constructor.
        return (target as Function1<Any?, Any?>).invoke(input)
    }

    override fun toString(): String {
        return when (kind) {
            // Only the ContentInfo wrapper prints its target; every other kind uses the default
            // identity string.
            4 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun onFormatChanged() {
        val period = target as StreamPeriod
        // The period's work is posted to its handler so it runs on that handler's thread rather
        // than the caller's.
        period.handler.post(PeriodTask(period, 1))
    }

    override fun onFrameDropped() {
        val renderer = target as VideoRenderer
        // A dropped frame is counted only while an output surface exists.
        if (renderer.outputSurface != null) {
            renderer.updateDroppedCounters(0, 1)
        }
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun onLoadCanceled(loadable: Loadable, elapsed: Long, duration: Long, released: Boolean) {
    }

    /**
     * Kind 2 treats completion with buffered data as success, cancelling this loadable's loader
     * and setting client state 1; completion with nothing buffered falls back to TCP unless
     * already on it. Other kinds complete the task only while the load gate is open.
     */
    override fun onLoadCompleted(loadable: Loadable, elapsed: Long, duration: Long) {
        when (kind) {
            2 -> {
                val mediaLoadable = loadable as MediaLoadable
                val period = target as StreamPeriod
                val buffered = period.bufferedPosition()
                val loaders = period.loaderInfos
                if (buffered != 0L) {
                    for (index in 0 until loaders.size) {
                        val info = loaders[index] as LoaderInfo
                        // Matches the loader by identity and cancels only the first match.
                        if (info.track.loadable === mediaLoadable) {
                            info.cancel()
                            break
                        }
                    }
                    period.client.state = 1
                    return
                }
                if (!period.usingTcp) {
                    StreamPeriod.retryOverTcp(period)
                }
                return
            }
            else -> {
                val task = target as SyncedLoadTask
                // The gate flag is read under its lock and the task is completed or failed outside
                // it, so completion never runs while the lock is held.
                val open = synchronized(LoadGate.LOCK) {
                    LoadGate.open
                }
                if (!open) {
                    // A closed gate fails the owner with an IOException whose cause is a
                    // ConcurrentModificationException.
                    val error = IOException(ConcurrentModificationException())
                    task.owner.fail(error)
                } else {
                    task.complete()
                }
                return
            }
        }
    }

    /**
     * Removes groups that lie wholly before time but keeps the group whose interval still reaches
     * time. Groups [0,5),[6,9),[10, open): time 7 removes only the first group, time 9.5 removes
     * the first two, and an open-ended or exactly ending group is kept.
     */
    override fun discardCuesBefore(time: Long) {
        val list = target as ArrayList<*>
        val index = indexOfFirstLaterStart(time)
        if (index == 0) {
            return
        }
        val end = (list[index - 1] as TimedCues).endTime
        list.subList(0, if (end == -9223372036854775807L || end >= time) index - 1 else index).clear()
    }

    companion object {
        /**
         * Volatile so an instance written by one thread is seen by others without extra locking.
         */
        @Volatile
        @JvmField
        var instance: MultiAdapter? = null

        // Decodes the data in place with the key, driven by an obfuscated state machine.
        @JvmStatic
        fun unscramble(data: ByteArray, key: ByteArray) {
            // The loop advances through a state value; each round derives a selector from it, and
            // the matched branch sets the next state. The data and key arrays are worked on
            // directly through buffer and keyBuffer.
            val source = data
            var buffer: ByteArray? = null
            var tailIndex = 0
            var wordIndex = 0
            var nextTail = 0
            var state = -585497720
            var keyBuffer: ByteArray? = null
            while (true) {
                val stateHigh = (state and 0x1000000) * (state or 0x1000000) +
                    (state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000)
                val shifted = state ushr 8
                val folded = ((shifted.inv() or 0xf1cb17fb.toInt() or stateHigh) -
                    ((shifted and 0xf1cb17fb.toInt()) or stateHigh)).inv()
                val mixed = -1081514022 - ((folded and 2) or (-10362931 - folded))
                val selector = Shuffle.fold(mixed or 0xe67a7917.toInt(), mixed, -428181225)
                var fallback = 2100390411
                // Set before dispatch so an unmatched selector loops again from this state, and
                // branches that end without continue fall through to the assignment after the
                // when.
                state = -897645243
                var flag = 1
                when (selector) {
                    -1819084085 -> {
                        val bytes = buffer!!
                        val keyBytes = keyBuffer!!
                        val length = bytes.size
                        // The index expressions reduce to length minus tailIndex, so this branch
                        // combines the data byte and the key byte at that same position.
                        val negTail = 0 - tailIndex
                        val length1 = bytes.size
                        val posTail = 0 - negTail
                        val dataByte = bytes[(length1 and posTail.inv()) - (length1.inv() and posTail)]
                        val length2 = bytes.size
                        val keyByte = keyBytes[(length2 or negTail) - (0x9bfb9859.toInt() and negTail.inv() and length2) +
                            ((negTail or 0x9bfb9859.toInt()) and length2)]
                        bytes[(length or negTail) * 2 - (length xor negTail)] =
                            (((2 * (keyByte.toInt() or dataByte.toInt()).toByte()).toByte() - keyByte).toByte() - dataByte).toByte()
                        nextTail = 4 - ((5 - tailIndex) or (tailIndex and 2))
                        val current = tailIndex.toLong()
                        val limit = 2L
                        val below = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        if (below == 0) {
                            fallback = -897645243
                        }
                        if (below != 0) {
                            state = fallback
                            continue
                        }
                    }
                    -1350640889 -> {
                        val length = data.size
                        val negRemainder = 0 - data.size % 4
                        // The expression reduces to length minus length % 4, so flag records
                        // whether at least one whole 4-byte word exists; a 6-byte array gives 4
                        // and a 3-byte array gives 0.
                        if ((length or negRemainder) - (0x3831aa16 and negRemainder.inv() and length) +
                            ((negRemainder or 0x3831aa16) and length) <= 0) {
                            flag = 0
                        }
                        state = if (flag != 0) -897645243 else 1251644638
                        if (flag != 0) {
                            state = -1469476344
                        }
                        keyBuffer = key
                        buffer = source
                        wordIndex = 0
                        continue
                    }
                    -477594107 -> {
                        val bytes = buffer!!
                        val keyBytes = keyBuffer!!
                        val length = bytes.size
                        val negTail = 0 - tailIndex
                        val slot = (length or negTail) - (0xe14783f0.toInt() and negTail.inv() and length) +
                            ((negTail or 0xe14783f0.toInt()) and length)
                        val first = keyBytes[slot]
                        val length1 = bytes.size
                        val second = keyBytes[(negTail or length1) * 2 - (length1 xor negTail)]
                        val negFirst = 0 - first
                        val combined = negFirst or second.toInt()
                        // Writes into the key array itself, so whenever this branch runs the
                        // caller's key is changed as well.
                        keyBytes[slot] = ((combined.toByte() - (2 * negFirst.toByte()).toByte()).toByte() +
                            (second.toInt() xor negFirst xor combined).toByte()).toByte()
                        state = -1057239115
                        continue
                    }
                    769572960 -> return
                    783648904 -> {
                        val bytes = buffer!!
                        val keyBytes = keyBuffer!!
                        // For a word-aligned index these expressions give wordIndex + 3, + 2 and +
                        // 1; with wordIndex 0, (-1) or 0xfffffffc is -1, so index3 is 3.
                        val index3 = wordIndex + 4 + ((-1 - wordIndex) or 0xfffffffc.toInt())
                        val keyHigh = keyBytes[index3].toInt()
                        val keyHighMixed = (keyHigh and 0x1000000) * (keyHigh or 0x1000000) +
                            (keyHigh and 0xfeffffff.toInt()) * (keyHigh.inv() and 0x1000000)
                        val evenBit = wordIndex and 2
                        val index2 = wordIndex + 2 - evenBit
                        val key2 = keyBytes[index2].toInt() and 0xff
                        val key2Shifted = key2 * (key2.inv() and 0x10000)
                        val keyPartial = ((keyHighMixed or (key2Shifted.inv() or 0x1bdaa809)) -
                            ((key2Shifted and 0x1bdaa809) or keyHighMixed)).inv()
                        val index1 = wordIndex + 1 - (wordIndex and 1)
                        val key1 = keyBytes[index1].toInt() and 0xff
                        val key1Shifted = key1 * (key1.inv() and 0x100)
                        val keyUpper = ((keyPartial or (key1Shifted.inv() or 0x4f34c9ef)) -
                            ((key1Shifted and 0x4f34c9ef) or keyPartial)).inv()
                        val key0 = keyBytes[wordIndex].toInt() and 0xff
                        val keyWord = BitOps.merge(keyUpper, key0, 1, (-1 - keyUpper) or (-1 - key0))
                        val dataHigh = bytes[index3].toInt()
                        val dataHighMixed = (dataHigh and 0x1000000) * (dataHigh or 0x1000000) +
                            (dataHigh and 0xfeffffff.toInt()) * (dataHigh.inv() and 0x1000000)
                        val data2 = bytes[index2].toInt() and 0xff
                        val data2Shifted = data2 * (data2.inv() and 0x10000)
                        val dataPartial = Helpers.blend(
                            dataHighMixed.inv() and 0x622bed86 and data2Shifted, data2Shifted, dataHighMixed,
                            (dataHighMixed or 0x622bed86) and data2Shifted
                        )
                        val data1 = bytes[index1].toInt() and 0xff
                        val data1Shifted = data1 * (data1.inv() and 0x100)
                        val dataUpper = ((dataPartial or (data1Shifted.inv() or 0x853f6546.toInt())) -
                            ((data1Shifted and 0x853f6546.toInt()) or dataPartial)).inv()
                        val data0 = bytes[wordIndex].toInt() and 0xff
                        val dataWord = BitOps.merge(dataUpper, data0, 1, (-1 - dataUpper) or (-1 - data0))
                        val keyWordAsDouble = keyWord.toDouble()
                        // Any comparison with NaN is false, so the shift amount is 1 ushr 31,
                        // which is 0, and the key word is used unshifted.
                        val shiftedKey = keyWord shl ((if (keyWordAsDouble < Double.NaN) -1
                            else if (keyWordAsDouble == Double.NaN) 0 else 1) ushr 31)
                        // a + b - 2*(a and b) equals a xor b; the result is written back low byte
                        // first, matching the order the bytes were read.
                        val word = shiftedKey + dataWord - (shiftedKey and dataWord) * 2
                        bytes[wordIndex] = word.toByte()
                        bytes[index1] = (word ushr 8).toByte()
                        bytes[index2] = (word ushr 16).toByte()
                        bytes[index3] = (word ushr 24).toByte()
                        // With evenBit 0 this advances wordIndex by 4; for wordIndex 0 it gives
                        // -11 - (-15), which is 4.
                        wordIndex = -11 - ((-15 - wordIndex) or evenBit)
                        val length = bytes.size
                        val adjust = Remainders.offsetFor(bytes.size)
                        val current = wordIndex.toLong()
                        val limit = ((length and adjust.inv()) * 2 - (length xor adjust)).toLong()
                        val below = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        if (below == 0) {
                            state = 1251644638
                        }
                        if (below != 0) {
                            state = -1469476344
                            continue
                        }
                        continue
                    }
                    1758587480 -> {
                        val bytes = buffer!!
                        val keyBytes = keyBuffer!!
                        val length = bytes.size
                        val negTail = 0 - nextTail
                        val probe = keyBytes[(length or negTail) - (0x310b7971 and negTail.inv() and length) +
                            ((negTail or 0x310b7971) and length)].toDouble()
                        if ((if (probe < Double.NaN) -1 else if (probe == Double.NaN) 0 else 1) <= -1) {
                            state = -897645243
                        } else {
                            state = -1057239115
                        }
                        tailIndex = nextTail
                        continue
                    }
                    2013813686 -> {
                        val bytes = buffer!!
                        // The bytes left after the last whole word, from 0 to 3, are handled one
                        // at a time by the tail branches.
                        nextTail = bytes.size % 4
                        val current = nextTail.toLong()
                        val limit = 1L
                        val below = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        if (below == 0) {
                            fallback = -897645243
                        }
                        if (below != 0) {
                            state = fallback
                            continue
                        }
                    }
                    else -> continue
                }
                state = -2079636786
            }
        }

        /**
         * Expects the layout IV (12 bytes) followed by ciphertext and tag, and a cipher already
         * set up for decryption with that same IV. A mismatched prefix throws
         * IllegalStateException, and a payload shorter than 12 bytes fails in copyOfRange before
         * any decryption.
         */
        @JvmStatic
        fun decrypt(payload: ByteArray, cipher: Cipher): String {
            SecureLog.logger.debug(CipherLogMessage(payload, 1))
            val ivRange = IntRange(0, 11)
            if (!Arrays.equals(
                    if (ivRange.isEmpty()) ByteArray(0) else payload.copyOfRange(0, ivRange.last + 1),
                    cipher.iv
                )
            ) {
                throw IllegalStateException("expected first bytes of ciphertext to equal cipher iv.")
            }
            // Decryption starts after the 12-byte prefix; a GCM tag mismatch surfaces as an
            // exception from doFinal.
            val plain = cipher.doFinal(payload, 12, payload.size - 12)
            return String(plain, Charsets.UTF_8)
        }

        /**
         * Builds IV plus ciphertext plus tag in one array: the extra 28 bytes hold a 12-byte IV
         * and a 16-byte tag, so a 5-byte text gives 33 bytes with the IV at 0..11, ciphertext at
         * 12..16 and tag at 17..32. The cipher must already be set up for encryption with a
         * 12-byte IV.
         */
        @JvmStatic
        @Throws(BadPaddingException::class, IllegalBlockSizeException::class, ShortBufferException::class)
        fun encrypt(text: String, cipher: Cipher): EncryptedPayload {
            val bytes = text.toByteArray(Charsets.UTF_8)
            val output = ByteArray(bytes.size + 28)
            cipher.doFinal(bytes, 0, bytes.size, output, 12)
            val iv = cipher.iv
            // The IV is copied in after doFinal has written from offset 12, so it fills the first
            // 12 bytes without overlapping the ciphertext.
            iv.copyInto(output)
            SecureLog.logger.debug(EncryptLogMessage(bytes, 0, output))
            return EncryptedPayload(output)
        }

        /**
         * Produces {"name": name, "parameters": {...}} with one entry per bundle key; a value that
         * JSONObject rejects, such as a non-finite double, throws JSONException to the caller.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(name: String, params: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in params.keySet()) {
                parameters.put(key, params.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

        /**
         * Only a single-character setting is mapped through ConsentCodes.fromChar; null, empty or
         * longer strings give UNINITIALIZED, so "1" is mapped while "12" is not.
         */
        @JvmStatic
        fun forConsent(setting: String?): MultiAdapter {
            val value = if (!TextUtils.isEmpty(setting) && setting!!.length <= 1) ConsentCodes.fromChar(setting[0])
            else ConsentValue.UNINITIALIZED
            return MultiAdapter(value, 27)
        }
    }
}
