/*
 * Applies each rule in list order, each to the output of the previous one. A rule with a keyword
 * is skipped unless the current text contains that keyword, ignoring case. For example, "pw:
 * abc,x" becomes "pw:***,x", and "a.b.records.example" becomes "***.records.example".
 */
package app.logging

import java.util.regex.Pattern

class RegexMessageSanitizer : MessageSanitizer {

    /**
     * The key names are matched case-sensitively, because the pattern has no flags; only the
     * keyword guard ignores case.
     */
    var rules = listOf(
        SanitizationRule(
            Pattern.compile(
                "(pass|password|passphrase|psk|pw|pi|email|external_id|jwt|TASEREVIDENCECOM|AXONSESSION|csrfToken)([:=])[\\s]*[^\\s,]*"
            ), "$1$2***", Keyword()
        ),
        SanitizationRule(
            Pattern.compile("([a-zA-Z0-9_\\-.]){1,64}\\.records\\.example"),
            "***.records.example", Keyword("records.example")
        )
    )

    // A rule with a keyword only applies when the message contains that keyword
    override fun sanitize(message: String): String = rules.fold(message) { current, rule ->
        val text = rule.guard.text
        // A rule with a null keyword always runs its pattern.
        if (text == null || current.contains(text, ignoreCase = true)) rule.pattern.matcher(current)
            .replaceAll(rule.replacement) else current
    }

    class SanitizationRule(val pattern: Pattern, val replacement: String, val guard: Keyword)

    class Keyword(val text: String? = null)

}
