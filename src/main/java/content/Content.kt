/*
 * Declares a read-only view over a platform ContentInfo: its source, clip, flags and the wrapped
 * object itself.
 */
package content

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoView {
    fun getSource(): Int
    fun getClip(): ClipData
    fun getFlags(): Int
    fun getWrapped(): ContentInfo
}
