package upload

/**
 * Represents a MIME type.
 */
data class MimeType(val type: String, val subtype: String) {
    /**
     * Yields e.g. "image/jpeg"; no parameters such as charset are appended.
     */
    override fun toString(): String = "$type/$subtype"


    /**
     * Each constant is built on first access. Equality is structural, so MimeType("image", "jpeg")
     * equals JPEG.
     */
    companion object {
        /**
         * Predefined MIME type for JPEG images.
         */
        val JPEG by lazy { MimeType("image", "jpeg") }
        
        /**
         * Predefined MIME type for PNG images.
         */
        val PNG by lazy { MimeType("image", "png") }
        
        /**
         * Predefined MIME type for MP4 video.
         */
        val MP4_VIDEO by lazy { MimeType("video", "mp4") }
        
        /**
         * Predefined MIME type for MP4 audio.
         */
        val MP4_AUDIO by lazy { MimeType("audio", "mp4") }
    }
}
