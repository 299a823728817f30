package app.logging

import ch.qos.logback.classic.PatternLayout

class ExtendedPatternLayout : PatternLayout() {

    // Default converters with the message and exception words mapped to sanitizing converters
    private val defaultConverterMap: Lazy<Map<String, String>> = lazy {
        // toMutableMap copies, so the parent's map never gains s_msg or s_exception; built once on
        // first call.
        super.getDefaultConverterMap().toMutableMap().apply {
            this["s_msg"] = SanitizingConverter::class.java.name
            this["s_exception"] = PrefixedSanitizingConverter::class.java.name
        }
    }

    override fun getDefaultConverterMap(): Map<String, String> = defaultConverterMap.value
}
