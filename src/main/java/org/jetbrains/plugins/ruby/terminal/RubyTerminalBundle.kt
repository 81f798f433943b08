/*
 * Looks up terminal messages by key in messages.RubyTerminalBundle, filling in any given
 * parameters.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.DynamicBundle

private const val BUNDLE = "messages.RubyTerminalBundle"

object RubyTerminalBundle : DynamicBundle(BUNDLE) {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
