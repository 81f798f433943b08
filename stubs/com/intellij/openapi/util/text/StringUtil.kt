// Stand-in for the IDE host: the one string helper that the plug-in calls.
package com.intellij.openapi.util.text

object StringUtil {
  fun collapseWhiteSpace(text: CharSequence): String = text.trim().replace(Regex("\\s+"), " ")
}
