/*
 * Builds the terminal completion spec for the `rails` command. Its subcommands are computed per
 * completion context. The code resolves a Rails app from the current directory or, failing that,
 * from the project's first module. With an app it offers console, server, dbconsole, generate,
 * routes, test and the rake tasks; without one it offers only `new`. Options for `test` and `new`
 * are parsed at completion time from the shell's own `--help` output using the two regex patterns.
 * Environment arguments come from `environmentSuggestionsGenerator`, which lists the entries under
 * `config/environments`.
 */
package org.jetbrains.plugins.ruby.terminal.rails

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeDataGenerator
import org.jetbrains.plugins.ruby.rails.model.RailsApp
import org.jetbrains.plugins.ruby.rails.workspace.storage.getRailsGenerators
import org.jetbrains.plugins.ruby.terminal.RubyTerminalBundle
import org.jetbrains.plugins.ruby.terminal.addRakeTasks
import org.jetbrains.plugins.ruby.terminal.buildOptionsFromPattern
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpec
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecConflictStrategy
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecInfo
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecsProvider
import org.jetbrains.plugins.terminal.block.completion.spec.ShellDataGenerators
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext
import org.jetbrains.plugins.terminal.block.completion.spec.project
import java.nio.file.Path
import java.util.regex.Pattern

class RailsShellCommandSpecsProvider : ShellCommandSpecsProvider {

  /**
   * Parses `rails test --help` lines into the named groups short, long, arg and description, where
   * arg is optional and must be uppercase. For example, "-n, --name PATTERN Filter run" gives
   * short "-n", long "--name", arg "PATTERN" and description "Filter run".
   */
  private val testOptionsHelpPattern = Pattern
    .compile("((?<short>-[a-zA-Z]), )?(?<long>--[^ ]+?)[ =](?<arg>[A-Z_]+)?[ \\r\\n]+(?<description>[^\\n]+)")

  /**
   * Parses `rails new --help` lines such as "  -d, [--database=DATABASE]  # Preconfigure ...".
   * Only short and description are named groups. The long names and argument names sit in unnamed
   * groups, which `buildRailsNewOptionsFromHelpOutput` reads by index, so adding or removing a
   * group here shifts that loop.
   */
  private val newOptionsHelpPattern = Pattern
    .compile("\\s*((?<short>-[a-zA-Z]), *)?(\\[?(--[^ =\\]]+)(=([A-Z_]+))?]?, )*\\[?(--[^ =\\]]+)(=([A-Z_]+))?]?\\s+# (?<description>[^\n]+)")

  override fun getCommandSpecs(): List<ShellCommandSpecInfo> {
    // The subcommands lambda runs against the live shell context, so the set offered changes with
    // the directory the user is in.
    val railsSpec = ShellCommandSpec("rails") {
      subcommands { context ->
        val project = context.project
        // The lookup does not refresh the virtual file system. A directory it does not yet know
        // yields null, and the module fallback below is used instead.
        val currentDir = VfsUtil.findFile(Path.of(context.currentDirectory), false)
        // Outside a Rails app directory, fall back to the first module of the project
        val app = currentDir?.let { RailsApp.fromFile(project, it) }
                  ?: ModuleManager.getInstance(project).modules.firstOrNull()?.let { RailsApp.fromModule(it) }
        // The choice between the two branches hinges on whether any app was found. A project with
        // neither a matching directory nor a module gets only `new`.
        if (app != null) {
          subcommand("c", "console") {
            description(RubyTerminalBundle.message("rails.subcommands.console.description"))

            // A single option can carry several names: here the short flag, the positive long form
            // and its negation.
            option("-s", "--sandbox", "--no-sandbox") {
              description(RubyTerminalBundle.message("rails.subcommands.console.options.sandbox.description"))
            }

            option("-e", "--environment") {
              description(RubyTerminalBundle.message("rails.subcommands.console.options.environment.description"))
              // With "=" as the separator, the value is completed joined to the flag, as in
              // `--environment=production`.
              separator = "="
              argument {
                displayName("ENVIRONMENT")
                suggestions(environmentSuggestionsGenerator())
              }
            }
          }

          subcommand("server") {
            description(RubyTerminalBundle.message("rails.subcommands.server.description"))

            option("-e", "--environment") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.environment.description"))
              separator = "="
              argument {
                displayName("ENVIRONMENT")
                suggestions(environmentSuggestionsGenerator())
              }
            }

            option("-p", "--port") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.port.description"))
              separator = "="
              argument {
                displayName("PORT")
              }
            }

            option("-b", "--binding") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.binding.description"))
              separator = "="
              argument {
                displayName("IP")
              }
            }

            option("-c", "--config") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.config.description"))
              separator = "="
              argument {
                displayName("FILE")
              }
            }

            option("-d", "--daemon", "--no-daemon") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.daemon.description"))
            }

            option("-u", "--using") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.using.description"))
              separator = "="
              argument {
                displayName("NAME")
                // These server names are fixed suggestions; they are not read from the project.
                suggestions("thin", "puma", "webrick")
              }
            }

            option("-P", "--pid") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.pid.description"))
              separator = "="
            }

            option("-C", "--dev-caching", "--no-dev-caching") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.dev.caching.description"))
            }

            option("--early-hints", "--no-early-hints") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.early.hints.description"))
            }

            option("--log-to-stdout", "--no-log-to-stdout") {
              description(RubyTerminalBundle.message("rails.subcommands.server.options.log.to.stdout.description"))
            }
          }

          subcommand("dbconsole") {
            description(RubyTerminalBundle.message("rails.subcommands.dbconsole.description"))

            option("-e", "--environment") {
              description(RubyTerminalBundle.message("rails.subcommands.dbconsole.options.environment.description"))
              separator = "="
              argument {
                displayName("ENVIRONMENT")
                suggestions(environmentSuggestionsGenerator())
              }
            }

            // The include-password flag also accepts both a `--no-` and a `--skip-` negation.
            option("-p", "--include-password", "--no-include-password", "--skip-include-password") {
              description(RubyTerminalBundle.message("rails.subcommands.dbconsole.options.password.description"))
            }

            option("--mode") {
              description(RubyTerminalBundle.message("rails.subcommands.dbconsole.options.mode.description"))
              argument {
                displayName("MODE")
                suggestions("html", "list", "line", "column")
              }
            }

            option("--header", "--no-header", "--skip-header")

            option("--db", "--database") {
              description(RubyTerminalBundle.message("rails.subcommands.dbconsole.options.database.description"))
              argument {
                displayName("DATABASE")
              }
            }
          }

          subcommand("generate") {
            description(RubyTerminalBundle.message("rails.subcommands.generate.description"))

            // The generator names come from the resolved app's module. Each one is added as a bare
            // subcommand with no options or description of its own.
            subcommands {
              getRailsGenerators(app.module).forEach { generator ->
                subcommand(generator.name)
              }
            }

            option("-h", "--help") {
              description(RubyTerminalBundle.message("rails.subcommands.generate.options.help.description"))
            }

            option("-p", "--pretend") {
              description(RubyTerminalBundle.message("rails.subcommands.generate.options.pretend.description"))
            }

            option("-f", "--force") {
              description(RubyTerminalBundle.message("rails.subcommands.generate.options.force.description"))
            }

            option("-s", "--skip") {
              description(RubyTerminalBundle.message("rails.subcommands.generate.options.skip.description"))
            }

            option("-q", "--quiet") {
              description(RubyTerminalBundle.message("rails.subcommands.generate.options.quiet.description"))
            }
          }

          subcommand("routes") {
            description(RubyTerminalBundle.message("rails.subcommands.routes.description"))

            option("-c", "--controller") {
              description(RubyTerminalBundle.message("rails.subcommands.routes.options.controller.description"))
              separator = "="
              argument {
                displayName("CONTROLLER")
              }
            }

            option("-g", "--grep") {
              description(RubyTerminalBundle.message("rails.subcommands.routes.options.grep.description"))
              separator = "="
              argument {
                displayName("GREP")
              }
            }

            option("-E", "--expanded", "--no-expanded") {
              description(RubyTerminalBundle.message("rails.subcommands.routes.options.expanded.description"))
            }
          }

          subcommand("test") {
            description(RubyTerminalBundle.message("rails.subcommands.test.description"))
            argument {
              displayName(RubyTerminalBundle.message("rails.subcommands.test.argument.display.name"))
              suggestions(ShellDataGenerators.fileSuggestionsGenerator())
            }

            // Options are produced by running `rails test --help` in the user's shell. A nonzero
            // exit contributes no options, and completion simply lacks them.
            dynamicOptions { context ->
              val testHelp = context.runShellCommand("rails test --help")
              if (testHelp.exitCode == 0) {
                buildOptionsFromPattern(testOptionsHelpPattern, testHelp.output)
              }
            }
          }

          // Rake tasks are added to the same subcommand list, looked up from the project and the
          // current directory.
          addRakeTasks(context.project, context.currentDirectory)
        }
        else {
          // Outside any Rails app only `new` makes sense. Its path argument uses file completion.
          subcommand("new") {
            description(RubyTerminalBundle.message("rails.subcommands.new.description"))
            argument {
              displayName(RubyTerminalBundle.message("rails.subcommands.new.argument.path.display.name"))
              suggestions(ShellDataGenerators.fileSuggestionsGenerator())
            }

            dynamicOptions { context ->
              val newHelp = context.runShellCommand("rails new --help")
              if (newHelp.exitCode == 0) {
                // The `new` help format differs from the `test` format, so it goes through the
                // index-based parser below rather than `buildOptionsFromPattern`.
                buildRailsNewOptionsFromHelpOutput(newOptionsHelpPattern, newHelp.output)
              }
            }
          }
        }
      }

      // These top-level options are declared outside the subcommands lambda, so they are offered
      // whether or not an app was found.
      option("-h", "--help") {
        description(RubyTerminalBundle.message("rails.options.help.description"))
      }

      option("-v", "--version") {
        description(RubyTerminalBundle.message("rails.options.version.description"))
      }
    }
    // The spec is registered with the OVERRIDE conflict strategy.
    return listOf(ShellCommandSpecInfo.create(railsSpec, ShellCommandSpecConflictStrategy.OVERRIDE))
  }

  /**
   * Walks every match of the pattern in the help output and declares one option per line. Its
   * names are the short flag plus the long names found in the numbered groups. When an uppercase
   * argument name is found, the option also gets an "="-separated argument.
   */
  private fun ShellChildOptionsContext.buildRailsNewOptionsFromHelpOutput(pattern: Pattern, output: String) {
    val matcher = pattern.matcher(output)
    while (matcher.find()) {
      // The list starts with the short flag, which is null when the line has none. Nulls are
      // dropped before the option is declared.
      val names: MutableList<String?> = mutableListOf(matcher.group("short"))
      var argumentName: String? = null
      // Group 1 is the optional short-flag wrapper, so indexing starts at 2. The exclusive upper
      // bound skips the last group, the description. With `newOptionsHelpPattern` there are 10
      // groups, so groups 2 to 9 are examined. For "[--database=DATABASE]", "--database" is added
      // as a name, "=DATABASE" is ignored, and "DATABASE" becomes the argument name.
      for (i in 2..<matcher.groupCount()) {
        val group = matcher.group(i)
        if (group != null) {
          // Wrapper groups start with "[" and value groups start with "=", so both fail this test.
          // Only bare long names ending in a letter or digit are kept as option names.
          if (group.startsWith("--") && group.last().let { it.isLetter() || it.isDigit() }) {
            names.add(group)
          }
          else if (group[0].isUpperCase()) {
            // If several placeholders appear on one line, the last one seen wins.
            argumentName = group
          }
        }
      }
      val descriptionText = matcher.group("description")

      option(*names.filterNotNull().toTypedArray()) {
        // The argument is declared only inside the description check, so a line with an empty
        // description would get neither a description nor an argument.
        if (!descriptionText.isNullOrEmpty()) {
          description(descriptionText)
          if (!argumentName.isNullOrEmpty()) {
            separator = "="
            argument {
              displayName(argumentName)
            }
          }
        }
      }
    }
  }

  /**
   * Suggests environment names for `--environment` by looking at the app resolved from the current
   * directory, with no module fallback.
   */
  private fun environmentSuggestionsGenerator(): ShellRuntimeDataGenerator<List<ShellCompletionSuggestion>> {
    return ShellRuntimeDataGenerator { context ->
      val currentDir = VfsUtil.findFile(Path.of(context.currentDirectory), false)
      if (currentDir != null) {
        val app = RailsApp.fromFile(context.project, currentDir)
        // The result is an empty list when no app matches the directory or the app has no
        // `config/environments` path.
        val files = app?.getPaths()?.findFiles("config/environments") ?: return@ShellRuntimeDataGenerator emptyList()

        // Each entry inside every found environments directory becomes one suggestion, named
        // without its extension. For example, "production.rb" is suggested as "production".
        files.asSequence()
          .flatMap { file -> file.children.asList() }
          .map { file -> ShellCompletionSuggestion(file.nameWithoutExtension) }
          .toList()
      }
      else {
        // When the current directory cannot be resolved in the virtual file system, no
        // environments are suggested.
        emptyList()
      }
    }
  }
}
