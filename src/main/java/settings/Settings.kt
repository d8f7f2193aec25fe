/*
 * An empty class with no members, so its instances carry no data.
 */
package settings

class AppSettings
