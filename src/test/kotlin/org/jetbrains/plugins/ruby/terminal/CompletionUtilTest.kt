/*
 * Checks how buildOptionsFromPattern turns an rspec-style help text into options. A "--[no-]"
 * option expands to both names and keeps its "=COUNT" argument, and a wrapped description is
 * joined onto one line.
 */
package org.jetbrains.plugins.ruby.terminal

import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CompletionUtilTest {
  @Test
  fun `options parsed from help text`() {
    val help = """
        --[no-]fail-fast[=COUNT]       Abort the run after a number of failures.
        --dry-run                      Print the formatter output without
                                         running any examples
    -t, --tag TAG[:VALUE]              Run examples with the tag.
        --[no-]profile                 Profile the examples.
    """
    val options = ShellChildOptionsContext().apply {
      // "--[no-]profile" is matched by its name as written in the help, before expansion, and "-t"
      // drops the whole "-t, --tag" entry.
      buildOptionsFromPattern(RubyShellCommandSpecsProvider().RSPEC_HELP_OPTIONS_PATTERN, help, ignoredNames = setOf("-t", "--[no-]profile"))
    }.options
    assertEquals(listOf(listOf("--fail-fast", "--no-fail-fast"), listOf("--dry-run")), options.map { it.names })
    assertEquals("COUNT", options[0].arguments.single().displayName)
    // The continuation line's leading spaces collapse into the single space between "without" and
    // "running".
    assertEquals("Print the formatter output without running any examples", options[1].description)
  }
}
