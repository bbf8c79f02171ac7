package com.zenbenor.ofsugarcane.viewmodel

import java.util.regex.Pattern

/**
 * Matcher for machine status error codes, used by MainVM.showMachineStatus.
 * Matches codes:
 * - /E\w{3}/ : E followed by exactly 3 word characters
 * - /Z002/   : Specific Z002 error code
 */
internal object MachineStatusCodeMatcher : (String) -> Boolean {
    /**
     * Both patterns must match the whole code, so "E12" or "E1234" fail and "Z002" is the only
     * accepted Z code. Patterns are compiled on every call.
     */
    override operator fun invoke(code: String): Boolean {
        return (Pattern.compile("E\\w{3}").matcher(code).matches()
                || Pattern.compile("Z002").matcher(code).matches())
    }
}
