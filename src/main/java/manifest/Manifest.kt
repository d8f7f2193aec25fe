/*
 * Builds an in-memory manifest from an XML pull parser in one pass. The top-level element supplies
 * the time scale and duration, and each stream element collects its quality levels and chunks as
 * their tags appear.
 */
package manifest

import org.xmlpull.v1.XmlPullParser

class QualityLevel(val bitrate: Int, val fourCC: String?)

class Chunk(val startTime: Long?, val duration: Long?)

class StreamElement(val type: String?, val url: String?) {
    val qualityLevels = ArrayList<QualityLevel>()
    val chunks = ArrayList<Chunk>()
}

class Manifest(val baseUri: String, val timeScale: Long, val duration: Long, val streams: List<StreamElement>)

// Reads a SmoothStreaming manifest: SmoothStreamingMedia, its StreamIndex elements, their QualityLevel and c (chunk) elements.
class ManifestParser(val baseUri: String) {
    fun parse(parser: XmlPullParser): Manifest {
        // Used when SmoothStreamingMedia has no TimeScale attribute.
        var timeScale = 10000000L
        // Kept when Duration is absent; it is the same value as streaming.UNSET.
        var duration = -9223372036854775807L
        val streams = ArrayList<StreamElement>()
        // Only start tags are handled; end tags and text are skipped, so the parser infers nesting
        // from document order alone.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Attributes are read with no namespace, and a missing attribute yields null.
            val attr = { name: String -> parser.getAttributeValue(null, name) }
            // Child tags attach to streams.last(), the most recent StreamIndex, so a QualityLevel
            // or c tag before any StreamIndex throws NoSuchElementException. A missing or
            // non-numeric Bitrate makes toInt throw, while a missing t or d leaves that chunk
            // field null.
            when (parser.name) {
                "SmoothStreamingMedia" -> {
                    // Each value replaces the current one only when the attribute is present; a
                    // non-numeric value throws NumberFormatException.
                    timeScale = attr("TimeScale")?.toLong() ?: timeScale
                    duration = attr("Duration")?.toLong() ?: duration
                }
                "StreamIndex" -> streams.add(StreamElement(attr("Type"), attr("Url")))
                "QualityLevel" -> streams.last().qualityLevels.add(QualityLevel(attr("Bitrate").toInt(), attr("FourCC")))
                "c" -> streams.last().chunks.add(Chunk(attr("t")?.toLong(), attr("d")?.toLong()))
            }
        }
        // baseUri passes through unchanged, and streams keep their document order.
        return Manifest(baseUri, timeScale, duration, streams)
    }
}
