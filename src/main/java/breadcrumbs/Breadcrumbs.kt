/*
 * Declares a provider that accepts a BreadcrumbWriter, which wraps a CrashCore, as its handler.
 */
package breadcrumbs

import core.BreadcrumbWriter

interface BreadcrumbProvider {
    fun registerHandler(handler: BreadcrumbWriter)
}
