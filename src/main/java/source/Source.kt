/*
 * A no-argument callback raised when a format changes.
 */
package source

interface FormatChangeListener {
    fun onFormatChanged()
}
