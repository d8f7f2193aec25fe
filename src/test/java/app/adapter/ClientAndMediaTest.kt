/*
 * Robolectric tests of MultiAdapter wrapping a service client, a profile-install receiver, video
 * frame callbacks and a ContentInfo. Each test checks its effects through recorded failures,
 * broadcast result codes, shadow logs or renderer state.
 */
package app.adapter

import android.content.*
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ContentInfo
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import apiclient.ConnectionFailureHandler
import com.google.android.gms.common.ConnectionResult
import gmsclient.ServiceClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import video.EventDispatcher
import video.VideoRenderer

@RunWith(RobolectricTestRunner::class)
class ClientAndMediaTest {
    /**
     * Runs every task queued on the main looper, so any work posted to a handler finishes before
     * the assertions.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bindingResult() {
        val failures = ArrayList<ConnectionResult>()
        val client = ServiceClient(setOf("email"), MultiAdapter(ConnectionFailureHandler { failures.add(it) }, 0))
        // Result code 0 is expected to connect using the client's own scopes and report no
        // failure.
        MultiAdapter(client, 0).onReportServiceBinding(ConnectionResult(0))
        assertEquals(setOf("email"), client.connectedScopes)
        assertTrue(failures.isEmpty())
        val failed = ConnectionResult(8)
        // Code 8 is expected to reach the client's failure listener, which appends it to failures.
        MultiAdapter(client, 0).onReportServiceBinding(failed)
        assertEquals(listOf(failed), failures)
    }

    @Test
    fun installResult() {
        val context = RuntimeEnvironment.getApplication()
        // Hands each broadcast's code extra to onResultReceived; a missing extra reads as 0.
        context.registerReceiver(object : ProfileInstallReceiver() {
            override fun onReceive(c: Context, intent: Intent?) =
                MultiAdapter(this, 0).onResultReceived(intent!!.getIntExtra("code", 0), null)
        }, IntentFilter("install"), Context.RECEIVER_EXPORTED)
        MultiAdapter(0).onDiagnosticReceived(ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED, null)
        for (code in intArrayOf(1, 7)) {
            var result = -1
            // The final receiver reads the ordered broadcast's resultCode, which the test expects
            // to equal the code it sent.
            context.sendOrderedBroadcast(Intent("install").putExtra("code", code), null, object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) { result = resultCode }
            }, null, 0, null, null)
            idle()
            assertEquals(code, result)
        }
        // The diagnostic is expected to be logged first, then codes 1 and 7 at DEBUG and ERROR
        // under the names shown.
        assertEquals(listOf(Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED", Log.DEBUG to "RESULT_INSTALL_SUCCESS",
            Log.ERROR to "RESULT_IO_EXCEPTION"), ShadowLog.getLogsForTag("ProfileInstaller").map { it.type to it.msg })
    }

    @Test
    fun frameEvents() {
        val told = ArrayList<Any>()
        val dispatcher = EventDispatcher(Handler(Looper.getMainLooper())) { surface, _ -> told.add(surface) }
        // A null surface is expected to set neither the flag nor the count and to notify no one,
        // while a real surface sets both and notifies once.
        for (surface in listOf("surface", null)) {
            val renderer = VideoRenderer(surface, dispatcher)
            MultiAdapter(renderer, 0).onFirstFrameRendered()
            MultiAdapter(renderer, 0).onFrameDropped()
            // Lets any event posted through the dispatcher's main-looper handler run before the
            // checks.
            idle()
            assertEquals(surface != null, renderer.firstFrameReported)
            assertEquals(if (surface != null) 1 else 0, renderer.droppedFrames)
        }
        assertEquals(listOf("surface"), told)
    }

    @Test
    fun contentInfo() {
        val clip = ClipData.newPlainText("l", "t")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_DRAG_AND_DROP).setFlags(1).build()
        val view = MultiAdapter(info)
        assertEquals(3, view.getSource())
        assertSame(clip, view.getClip())
        assertEquals(1, view.getFlags())
        assertSame(info, view.getWrapped())
        // toString is expected to wrap the platform info's own text in ContentInfoCompat{...}.
        assertEquals("ContentInfoCompat{$info}", view.toString())
    }
}
