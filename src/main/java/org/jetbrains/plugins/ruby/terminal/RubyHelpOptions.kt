/*
 * Supplies ruby's completion data at run time, as extensions and helpers around
 * RubyShellCommandSpecsProvider. A dynamic-options block parses `ruby --help` with
 * RUBY_HELP_OPTIONS_PATTERN and skips names the spec already declares. Fixed generators give the
 * -W levels and the --dump targets. A third generator turns the provider's FEATURES pairs into
 * suggestions for the feature switches. Only the -W descriptions are looked up in
 * RubyTerminalBundle.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeContext
import com.intellij.terminal.completion.spec.ShellRuntimeDataGenerator
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellArgumentContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext

// Options are parsed from the output of `ruby --help`; nothing is added if the command fails.
internal fun RubyShellCommandSpecsProvider.rubyDynamicOptions(): suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit = { context ->
  val rubyHelp = context.runShellCommand("ruby --help")
  if (rubyHelp.exitCode == 0) {
    buildOptionsFromPattern(
      RUBY_HELP_OPTIONS_PATTERN,
      rubyHelp.output,
      // rubySpec declares these options itself
      ignoredNames = setOf("-E", "--encoding", "--external-encoding", "--internal-encoding", "--backtrace-limit", "-W",
                           "--dump", "--enable", "--disable"),
    )
  }
}

// The -W levels and warning categories that ruby documents
internal fun verboseLevelSuggestions() = ShellRuntimeDataGenerator {
  // Each pair holds the value and the suffix of its message key, so "0" is described by
  // ruby.options.verbose.level.argument.silence.description.
  listOf("0" to "silence", "1" to "medium", "2" to "verbose", ":deprecated" to "deprecated", ":experimental" to "experimental")
    .map { (level, key) -> ShellCompletionSuggestion(level, RubyTerminalBundle.message("ruby.options.verbose.level.argument.$key.description")) }
}

// ruby's dump list
internal fun dumpSuggestions() = ShellRuntimeDataGenerator {
  listOf("insns", "insns_without_opt", "yydebug", "parsetree", "parsetree_with_comment").map { ShellCompletionSuggestion(it) }
}

/**
 * The suggestions come from the provider's FEATURES pairs, each feature with its own description;
 * the tests expect "gems" described as "RubyGems".
 */
@Suppress("UNUSED_PARAMETER")
internal fun featuresSuggestions(argumentContext: ShellArgumentContext, provider: RubyShellCommandSpecsProvider) =
  ShellRuntimeDataGenerator { provider.FEATURES.map { (feature, description) -> ShellCompletionSuggestion(feature, description) } }
