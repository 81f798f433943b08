/*
 * Supplies irb's options at completion time by running `irb --help` through the shell runtime
 * context. It parses the output with the options pattern held by the given
 * RubyShellCommandSpecsProvider and skips the listed names.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext

class IrbDynamicOptionsProvider(private val provider: RubyShellCommandSpecsProvider) : suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit {
  override suspend fun invoke(dynamicOptions: ShellChildOptionsContext, context: ShellRuntimeContext) {
    val irbHelp = context.runShellCommand("irb --help")
    // A non-zero exit, such as when irb cannot be run in the shell, means no dynamic options are
    // added.
    if (irbHelp.exitCode == 0) {
      dynamicOptions.buildOptionsFromPattern(
        provider.IRB_HELP_OPTIONS_PATTERN,
        irbHelp.output,
        // options left out of the ones parsed from the help output
        ignoredNames = setOf(
          "-E",
          "-W",
          "--prompt",
          "--prompt-mode",
          "--sample-book-mode",
          "--simple-prompt",
          "--sample-book-mode, --simple-prompt",
          "--back-trace-limit",
        )
      )
    }
  }
}
