package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext
import java.util.regex.Pattern

// Options are parsed from the output of `pry --help`; nothing is added if the command fails.
internal suspend fun ShellChildOptionsContext.addPryHelpOptions(context: ShellRuntimeContext,
                                                                pattern: Pattern) {
  // The command runs through the terminal's runtime context, so the options come from whichever
  // pry that shell resolves.
  val pryHelp = context.runShellCommand("pry --help")
  if (pryHelp.exitCode == 0) {
    // Unlike the rake variant, this passes false explicitly instead of using the default.
    buildOptionsFromPattern(pattern, pryHelp.output, false)
  }
}
