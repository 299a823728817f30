package app.binding

import vh.a0_2
import vh.e0_2

class ExpandedTypeInfo(val expanded: a0_2, val abbreviation: e0_2) {

    /**
     * An empty companion allows extensions to be declared on ExpandedTypeInfo.Companion.
     */
    companion object
}
