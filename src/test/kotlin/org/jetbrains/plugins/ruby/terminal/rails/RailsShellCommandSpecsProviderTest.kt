/*
 * Tests the rails spec against one app, made once for the class by `rails new APP --minimal
 * --skip-bundle --skip-git` in a temporary folder. PER_CLASS lets the @BeforeAll method be an
 * ordinary instance method that fills the shared paths. Inside the app, rails offers its commands,
 * the generators listed by the app and the three environments of a new app. In a plain folder it
 * offers only `new`.
 */
package org.jetbrains.plugins.ruby.terminal.rails

import org.jetbrains.plugins.ruby.terminal.names
import org.jetbrains.plugins.ruby.terminal.suggest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectory

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RailsShellCommandSpecsProviderTest {
  private lateinit var dir: Path
  private lateinit var app: Path

  @BeforeAll
  fun createApp(@TempDir tempDir: Path) {
    dir = tempDir
    // Standard output is thrown away; only the exit code is checked.
    val process = ProcessBuilder("rails", "new", "APP", "--minimal", "--skip-bundle", "--skip-git").directory(dir.toFile())
      .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    assertEquals(0, process.waitFor())
    app = dir.resolve("APP")
  }

  @Test
  fun `rails in an app`() {
    val subcommands = suggest(app, "rails ")
    // The first seven subcommands come in this order, with c listed on its own before console.
    assertEquals(listOf("c", "console", "server", "dbconsole", "generate", "routes", "test"), subcommands.keys.take(7))
    assertEquals("Start the app's web server", subcommands["server"])
    assertTrue(subcommands.keys.containsAll(listOf("about", "db:migrate")), "${subcommands.keys}")
    // `new` is offered only outside an app.
    assertTrue("new" !in subcommands)
  }

  @Test
  fun `rails generate`() {
    assertTrue(names(app, "rails generate ").containsAll(listOf("controller", "model", "active_record:application_record")))
  }

  @Test
  fun `rails environments`() {
    val environments = listOf("development", "production", "test").map { "--environment=$it" }
    assertEquals(environments, names(app, "rails server --environment="))
    // server and console offer the same three environments, joined to the option by "=".
    assertEquals(environments, names(app, "rails console --environment="))
  }

  @Test
  fun `rails test options`() {
    assertTrue(names(app, "rails test -").containsAll(listOf("-n", "--name", "--fail-fast")))
  }

  @Test
  fun `rails outside an app`() {
    val project = dir.resolve("plain").createDirectory()
    assertEquals(mapOf("new" to "Create a new Rails application"), suggest(project, "rails "))
    val options = suggest(project, "rails new -")
    assertTrue(options.keys.containsAll(listOf("-d", "--database")), "${options.keys}")
    assertTrue(!options["--skip-git"].isNullOrEmpty())
    // The --no-skip-git form shares the description of --skip-git.
    assertEquals(options["--skip-git"], options["--no-skip-git"])
  }

  @Test
  fun `rails from a folder outside the project falls back to its first module`() {
    // The current folder is the app's parent, outside the project folder, yet the app's commands
    // are still offered.
    assertEquals(listOf("c", "console", "server", "dbconsole", "generate", "routes", "test"), names(app, "rails ", dir))
  }
}
