/*
 * Groups four nullable string-array entry lists, one of which is an array of arrays.
 */
package rasp

class RaspConfig(
    val primaryEntries: Array<String>?, val secondaryEntries: Array<String>?,
    val groupedEntries: Array<Array<String>>?, val extraEntries: Array<String>?
)
