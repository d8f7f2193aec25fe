/*
 * Checks that MultiAdapter passes threat and printing events on to Flutter channels. A fake
 * BinaryMessenger records each channel name and payload in `sent`. The malware test builds one
 * package that is installed, with a label and an install source, and one bare PackageInfo. It
 * expects nothing to be sent when the plugin has a null context and an empty channel suffix, and a
 * single encoded message otherwise. The HTML error test decodes the JSON text that the stub
 * MethodChannel writes.
 */
package app.adapter

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pigeon.MalwareReportApi
import plugin.ThreatPlugin
import printing.PrintJob
import printing.PrintJobCallback
import printing.PrintingPlugin
import rasp.SuspiciousApp

@RunWith(RobolectricTestRunner::class)
class FlutterPluginTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time, and single()
     * asserts that exactly one message went out.
     */
    private val sent = ArrayList<Pair<String, ByteBuffer?>>()
    private val messenger = object : BinaryMessenger {
        // The reply callback is dropped, so no reply path is exercised.
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
            sent.add(channel to message)
        }
    }

    @Test
    fun reportsMalware() {
        val context = RuntimeEnvironment.getApplication()
        val labelled = PackageInfo()
        labelled.packageName = "com.example.bad"
        labelled.longVersionCode = 3
        labelled.applicationInfo = ApplicationInfo().also { it.packageName = "com.example.bad"; it.nonLocalizedLabel = "Bad" }
        shadowOf(context.packageManager).installPackage(labelled)
        // The installer set here is the fifth entry expected for this package below.
        shadowOf(context.packageManager).setInstallSourceInfo("com.example.bad", "com.example.store", "com.example.store")
        // This package is never installed and has no applicationInfo, so its expected label and
        // installer are null.
        val bare = PackageInfo()
        bare.packageName = "com.example.odd"
        bare.longVersionCode = 1
        val apps = listOf(SuspiciousApp(labelled, "sideloaded"), SuspiciousApp(bare, "hook"))
        MultiAdapter(ThreatPlugin(null, MalwareReportApi(messenger, "")), 0).onMalwareDetected(apps)
        assertTrue(sent.isEmpty())
        MultiAdapter(ThreatPlugin(context, MalwareReportApi(messenger, "x")), 0).onMalwareDetected(apps)
        assertTrue(sent.single().first.endsWith(".onMalwareDetected.x"))
        // The version code 3 is expected as the string "3". Each app becomes a list of [package
        // fields, reason], all wrapped in a one-element argument list.
        val expected = listOf(listOf(
            listOf(listOf("com.example.bad", null, "Bad", "3", "com.example.store"), "sideloaded"),
            listOf(listOf("com.example.odd", null, null, "1", null), "hook")
        ))
        assertEquals(expected, MalwareReportApi.codec.value.decodeMessage(sent.single().second))
    }

    @Test
    fun reportsHtmlError() {
        val callback = PrintJobCallback(PrintJob(PrintingPlugin(MethodChannel(messenger, "printing")), 4))
        MultiAdapter(callback, 0).reportHtmlError("bad html")
        assertEquals("printing", sent.single().first)
        // The stub MethodChannel wraps a byte array, so array() returns the JSON text [method,
        // arguments].
        val call = JSONArray(String(sent.single().second!!.array()))
        assertEquals("onHtmlError", call.getString(0))
        assertEquals("bad html", call.getJSONObject(1).getString("error"))
        assertEquals(4, call.getJSONObject(1).getInt("job"))
    }
}
