/*
 * Pairs an OkHttp Request and Response; holds no other state.
 */
package app.binding

import okhttp3.Request
import okhttp3.Response

class ExpandedTypeInfo(val expanded: Request, val abbreviation: Response) {

    companion object
}
