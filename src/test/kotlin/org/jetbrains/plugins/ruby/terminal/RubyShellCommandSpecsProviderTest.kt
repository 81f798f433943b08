/*
 * Runs the command specs end to end through the `complete` entry point. Each test makes files in a
 * JUnit temporary folder, types one line and checks the names and descriptions that come back.
 * `suggest` maps names to descriptions, keeping first-seen order but folding repeated names into
 * one key. `names` keeps every entry, so checks for duplicates go through `names` and
 * `assertOnce`. Suggestions from dynamic generators depend on the real tools found when the shell
 * runs them, such as rspec and rake.
 */
package org.jetbrains.plugins.ruby.terminal

import org.jetbrains.plugins.terminal.block.completion.spec.complete
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectory
import kotlin.io.path.createFile
import kotlin.io.path.writeText

// What the start prints for a typed line, as name to description
internal fun suggest(projectDir: Path, line: String, currentDir: Path = projectDir) =
  complete(projectDir.toString(), currentDir.toString(), line).associate { it.name to it.description }

/**
 * Unlike suggest, keeps every entry in order, so a name offered twice appears twice.
 */
internal fun names(projectDir: Path, line: String, currentDir: Path = projectDir) =
  complete(projectDir.toString(), currentDir.toString(), line).map { it.name }

class RubyShellCommandSpecsProviderTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Each expected name must occur exactly once: declared by the spec and not parsed again from the
   * tool's help output.
   */
  private fun assertOnce(expected: List<String>, actual: List<String>) {
    expected.forEach { name -> assertEquals(1, actual.count { it == name }, "$name in $actual") }
  }

  @Test
  fun bundle() {
    dir.resolve("plugins").createDirectory()
    dir.resolve("Gemfile").createFile()
    val subcommands = suggest(dir, "bundle ")
    assertEquals(listOf("cache", "package", "pack", "remove", "plugin", "version", "install", "config", "help"), subcommands.keys.toList())
    assertEquals("Install the gems listed in the Gemfile", subcommands["install"])
    assertEquals(listOf("--source", "--version", "--git", "--local-git", "--branch", "--ref", "--path"), names(dir, "bundle plugin install --"))
    // The --path argument lists the current folder's entries sorted by name, with folders ending
    // in "/".
    assertEquals(listOf("Gemfile", "plugins/"), names(dir, "bundle plugin install --path "))
    assertEquals(listOf("HighSecurity", "MediumSecurity", "LowSecurity", "AlmostNoSecurity", "NoSecurity"),
                 names(dir, "bundle install --trust-policy "))
    // The short and long names of one option are separate entries; -j and --jobs carry no
    // description.
    assertEquals(mapOf("-j" to null, "--jobs" to null, "--trust-policy" to "Check gem signatures with the given POLICY"),
                 suggest(dir, "bundle install -"))
    // A first word with no registered spec yields no suggestions at all.
    assertEquals(emptyList<String>(), names(dir, "nosuch "))
  }

  @Test
  fun rbenv() {
    val options = suggest(dir, "rbenv install -")
    assertEquals(listOf("-l", "--list", "-L", "--list-all", "-f", "--force", "-s", "--skip-existing", "-v", "--verbose", "-p",
                        "--patch", "-k", "--keep"), options.keys.toList())
    assertTrue(options.values.all { !it.isNullOrEmpty() })
  }

  @Test
  fun rbs() {
    dir.resolve("sig").createDirectory()
    dir.resolve("a.rbs").createFile()
    assertEquals(listOf("ast", "annotate", "list", "ancestors", "methods", "method", "validate", "constant", "paths", "prototype",
                        "vendor", "parse", "test", "collection", "version", "help"), names(dir, "rbs "))
    assertTrue(names(dir, "rbs annotate --").containsAll(listOf("--system", "--no-system")))
    // -I offers folders only, so a.rbs is left out and only sig/ remains.
    assertEquals(listOf("sig/"), names(dir, "rbs -I "))
  }

  @Test
  fun ruby() {
    dir.resolve("app.rb").createFile()
    val options = names(dir, "ruby -")
    assertTrue(options.containsAll(listOf("-d", "--debug", "--jit", "--yjit", "--verbose", "-C", "-e")), "$options")
    // These names are declared by the ruby spec and also printed by `ruby --help`; the ignore list
    // keeps each to a single entry.
    assertOnce(listOf("-E", "--encoding", "--external-encoding", "--backtrace-limit", "-W", "--dump", "--enable", "--disable"), options)
    // -W takes its level joined with no space, so each suggestion is "-W" followed by a value from
    // verboseLevelSuggestions.
    assertEquals(listOf("-W0", "-W1", "-W2", "-W:deprecated", "-W:experimental"), names(dir, "ruby -W"))
    assertEquals(listOf("--dump=insns", "--dump=insns_without_opt", "--dump=yydebug", "--dump=parsetree",
                        "--dump=parsetree_with_comment"), names(dir, "ruby --dump="))
    val features = suggest(dir, "ruby --disable=")
    // The option and its "=" separator are prefixed to each feature name, in the order of the
    // provider's FEATURES.
    assertEquals(listOf("gems", "error_highlight", "did_you_mean", "rubyopt", "frozen-string-literal").map { "--disable=$it" }, features.keys.toList())
    assertEquals("RubyGems", features["--disable=gems"])
    // The "--enable-" form offers names per feature, with the description prefixed by "Turn on or
    // off: ", unlike the bare "RubyGems" under --disable=.
    assertEquals("Turn on or off: RubyGems", suggest(dir, "ruby --enable-")["--enable-gems"])
    // After ruby, with no option pending, the arguments are the files of the current folder.
    assertEquals(listOf("app.rb"), names(dir, "ruby "))
  }

  @Test
  fun irb() {
    dir.resolve("lib.rb").createFile()
    val options = names(dir, "irb -")
    assertTrue(options.containsAll(listOf("--noecho", "--multiline", "-f")), "$options")
    assertOnce(listOf("-E", "-W", "--prompt", "--prompt-mode", "--simple-prompt", "--back-trace-limit"), options)
    // irb offers only the three numeric -W levels, not ruby's warning categories.
    assertEquals(listOf("-W0", "-W1", "-W2"), names(dir, "irb -W"))
    assertEquals(listOf("default", "classic", "simple", "inf-ruby", "xmp", "null"), names(dir, "irb --prompt "))
    assertEquals(listOf("lib.rb"), names(dir, "irb "))
  }

  @Test
  fun pry() {
    dir.resolve("lib.rb").createFile()
    assertTrue(names(dir, "pry -").containsAll(listOf("--no-pager", "-e", "--exec")))
    assertEquals(listOf("lib.rb"), names(dir, "pry "))
  }

  @Test
  fun rspec() {
    dir.resolve("spec").createDirectory()
    val options = names(dir, "rspec -")
    // The "--[no-]fail-fast" line of `rspec --help` yields both forms.
    assertTrue(options.containsAll(listOf("--dry-run", "--fail-fast", "--no-fail-fast")), "$options")
    assertOnce(listOf("-I", "--order", "--bisect", "-f", "--format", "--force-colour", "--no-color", "-t", "--tag", "-h", "-P"), options)
    assertEquals(listOf("defined", "rand", "random", "recently-modified"), names(dir, "rspec --order "))
    assertEquals(listOf("progress", "documentation", "html", "json", "failures"), names(dir, "rspec -f "))
    assertEquals(listOf("spec/"), names(dir, "rspec "))
  }

  @Test
  fun `rspec whose help fails adds no parsed options`() {
    // An unknown option in .rspec makes `rspec --help` exit non-zero. Only the declared options
    // remain, in the spec's declaration order.
    dir.resolve(".rspec").writeText("--no-such-option\n")
    assertEquals(listOf("--order", "--bisect", "--format", "--force-color", "--force-colour", "--no-color", "--no-colour", "--tag",
                        "--help", "--pattern"), names(dir, "rspec --"))
  }

  @Test
  fun rake() {
    // The Rakefile holds a task with a description, a namespaced task with one, and a task with no
    // description.
    dir.resolve("Rakefile").writeText("desc 'Build it'\ntask :build\nnamespace :db do\n  desc 'Seed it'\n  task :seed\nend\ntask :plain\n")
    // The namespace joins the task name with a colon, and a task with no desc gets a null
    // description.
    assertEquals(mapOf("build" to "Build it", "db:seed" to "Seed it", "plain" to null), suggest(dir, "rake "))
    val options = names(dir, "rake -")
    assertTrue(options.containsAll(listOf("-A", "--all", "--dry-run", "-s", "--silent")), "$options")
    // Every name is a dash followed by word characters or dashes, so no argument text or
    // punctuation stays attached to a name.
    assertTrue(options.all { it.matches(Regex("-[\\w-]+")) }, "$options")
  }

  @Test
  fun `rake in a folder without a Rakefile offers no tasks`() {
    // With no Rakefile, rake exits non-zero and no task is offered.
    assertEquals(emptyList<String>(), names(dir, "rake "))
  }
}
