package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext
import java.util.regex.Pattern

// Options are parsed from the output of `rake --help`; nothing is added if the command fails.
internal suspend fun ShellChildOptionsContext.addRakeHelpOptions(context: ShellRuntimeContext,
                                                                 pattern: Pattern) {
  // The command runs through the terminal's runtime context, so the options come from whichever
  // rake that shell resolves.
  val rakeHelp = context.runShellCommand("rake --help")
  if (rakeHelp.exitCode == 0) {
    // This relies on the default third argument, which the pry variant sets to false.
    buildOptionsFromPattern(pattern, rakeHelp.output)
  }
}
