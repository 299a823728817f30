/*
 * Width and height pair ordered by pixel area, with three preset sizes.
 */
package app.camera

data class Resolution(val width: Int, val height: Int) : Comparable<Resolution> {
    override fun compareTo(other: Resolution): Int {
        // Sign of the area difference, e.g. HD against FULL_HD gives 921600 - 2073600, which is
        // negative.
        return (width * height) - (other.width * other.height)
    }

    companion object {
        val HD = Resolution(1280, 720)  // 720p
        val FULL_HD = Resolution(1920, 1080)  // 1080p
        val UHD_4K = Resolution(3840, 2160)  // 4K UHD
    }
}
