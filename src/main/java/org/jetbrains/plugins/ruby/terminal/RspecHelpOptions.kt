/*
 * Supplies rspec's completion data at run time. A dynamic-options block runs `rspec --help` in the
 * shell and hands the output to buildOptionsFromPattern with the provider's
 * RSPEC_HELP_OPTIONS_PATTERN. Two fixed generators give the values for --order and --format.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeContext
import com.intellij.terminal.completion.spec.ShellRuntimeDataGenerator
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext

// Options are parsed from the output of `rspec --help`; nothing is added if the command fails.
internal fun rspecDynamicOptions(provider: RubyShellCommandSpecsProvider): suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit = { context ->
  val rspecHelp = context.runShellCommand("rspec --help")
  if (rspecHelp.exitCode == 0) {
    // A non-zero exit, as when .rspec holds an option rspec rejects, leaves the parsed set empty,
    // so only the options rspecSpec declares are offered.
    buildOptionsFromPattern(
      provider.RSPEC_HELP_OPTIONS_PATTERN,
      rspecHelp.output,
      // rspecSpec declares these options itself
      ignoredNames = setOf("-I", "--order", "--bisect", "-f", "--format", "--force-color", "--force-colour", "--no-color",
                           "--no-colour", "-t", "--tag", "-h", "--help", "-P", "--pattern"),
    )
  }
}

/**
 * Each value becomes a suggestion with no description, rebuilt on every generate call.
 */
internal fun rspecOrderSuggestions() = ShellRuntimeDataGenerator {
  listOf("defined", "rand", "random", "recently-modified").map { ShellCompletionSuggestion(it) }
}

internal fun rspecFormatterSuggestions() = ShellRuntimeDataGenerator {
  listOf("progress", "documentation", "html", "json", "failures").map { ShellCompletionSuggestion(it) }
}
