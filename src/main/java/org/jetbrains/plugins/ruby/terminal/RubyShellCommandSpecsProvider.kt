/*
 * Defines terminal completion specs for the ruby, bundle, rake, rbenv, rbs, irb, pry and rspec
 * commands and hands them to the terminal's spec registry. Most options are static, with labels
 * resolved from RubyTerminalBundle, while generators fill in options, subcommands and arguments at
 * completion time. The rake and pry specs pass the help-output regexes at the bottom of the class
 * to their option generators, and the irb, rspec and ruby `--enable`/`--disable` generators
 * receive the provider instance itself. The FEATURES map drives one generated flag pair per entry.
 */
package org.jetbrains.plugins.ruby.terminal

import java.util.regex.Pattern
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpec
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecConflictStrategy
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecInfo
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecsProvider
import org.jetbrains.plugins.terminal.block.completion.spec.ShellDataGenerators.fileSuggestionsGenerator

/**
 * FEATURES and the patterns are instance properties set at construction, so they already hold
 * values when getCommandSpecs runs, although they are declared below it.
 */
class RubyShellCommandSpecsProvider : ShellCommandSpecsProvider {
  /**
   * Builds all eight specs afresh on each call and returns them in a fixed order.
   */
  override fun getCommandSpecs(): List<ShellCommandSpecInfo> {
    val rubySpec = ShellCommandSpec("ruby") {
      // Dynamic options are added next to the static ones declared below in this block.
      dynamicOptions(rubyDynamicOptions())
      option("-E", "--encoding") {
        description(RubyTerminalBundle.message("ruby.options.encoding.description"))
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.encoding.argument.display.name"))
        }
      }
      // Both names share one description and argument, and are completed in the joined form, such
      // as "--external-encoding=UTF-8".
      option("--external-encoding", "--internal-encoding") {
        description(RubyTerminalBundle.message("ruby.options.external.internal.encoding.description"))
        separator = "="
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.external.internal.encoding.argument.display.name"))
        }
      }
      option("--backtrace-limit") {
        description(RubyTerminalBundle.message("ruby.options.backtrace.limit.description"))
        separator = "="
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.backtrace.limit.argument.display.name"))
        }
      }
      option("-W") {
        description(RubyTerminalBundle.message("ruby.options.verbose.level.description"))
        // An empty separator glues the level onto the flag, as in "-W2", with no space.
        separator = ""
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.verbose.level.argument.display.name"))
          suggestions(verboseLevelSuggestions())
        }
      }
      option("--dump") {
        description(RubyTerminalBundle.message("ruby.options.dump.description"))
        separator = "="
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.dump.argument.display.name"))
          suggestions(dumpSuggestions())
        }
      }
      option("--enable", "--disable") {
        description(RubyTerminalBundle.message("ruby.options.features.description"))
        separator = "="
        argument {
          displayName(RubyTerminalBundle.message("ruby.options.features.argument.display.name"))
          // The qualified this passes the provider, because a plain this inside argument {} is the
          // argument builder.
          suggestions(featuresSuggestions(this, this@RubyShellCommandSpecsProvider))
        }
      }
      // Emits a pair of flags for each entry. For example, the key "gems" yields "--enable-gems"
      // and "--disable-gems", whose description is built by inserting the entry's text into the
      // shared message.
      for (feature in FEATURES) {
        option("--enable-${feature.key}", "--disable-${feature.key}") {
          description(RubyTerminalBundle.message("ruby.options.features.argument.description", feature.value))
        }
      }
      // The trailing positional argument completes file paths.
      argument {
        suggestions(fileSuggestionsGenerator())
      }
    }

    val bundlerSpec = ShellCommandSpec("bundle") {
      // Subcommands for bundle come only from BundlerSubcommands, with no static options.
      subcommands(BundlerSubcommands())
    }

    val rakeSpec = ShellCommandSpec("rake") {
      // Options for rake come from the generator using RAKE_HELP_OPTIONS_PATTERN, and tasks are
      // offered as subcommands.
      dynamicOptions { context -> addRakeHelpOptions(context, RAKE_HELP_OPTIONS_PATTERN) }
      subcommands { context -> addRakeTasksSubcommand(context) }
    }

    val rbenvSpec = ShellCommandSpec("rbenv") {
      // This generator ignores the completion context.
      subcommands { addRbenvInstallSubcommand() }
    }

    val rbsSpec = ShellCommandSpec("rbs") {
      // A function reference serves as the subcommand generator.
      subcommands(::rbsSubcommands)
      option("-r") {
        description(RubyTerminalBundle.message("rbs.options.library.description"))
        argument {
          displayName("LIBRARY")
        }
      }
      option("-I") {
        description(RubyTerminalBundle.message("rbs.options.dir.description"))
        argument {
          displayName("DIR")
          // The true flag is passed for each DIR argument here (-I and --repo), while the PATH
          // argument of --collection uses the default call.
          suggestions(fileSuggestionsGenerator(true))
        }
      }
      option("--no-stdlib") {
        description(RubyTerminalBundle.message("rbs.options.no.stdlib.description"))
      }
      option("--collection") {
        description(RubyTerminalBundle.message("rbs.options.collection.description"))
        argument {
          displayName("PATH")
          suggestions(fileSuggestionsGenerator())
        }
      }
      option("--no-collection") {
        description(RubyTerminalBundle.message("rbs.options.no.collection.description"))
      }
      option("--repo") {
        description(RubyTerminalBundle.message("rbs.options.repo.description"))
        argument {
          displayName("DIR")
          suggestions(fileSuggestionsGenerator(true))
        }
      }
      option("--log-level") {
        description(RubyTerminalBundle.message("rbs.options.log.level.description"))
        argument {
          displayName("LEVEL")
        }
      }
      option("--log-output") {
        description(RubyTerminalBundle.message("rbs.options.log.output.description"))
        argument {
          displayName("OUTPUT")
        }
      }
    }

    val irbSpec = ShellCommandSpec("irb") {
      option("-E") {
        description(RubyTerminalBundle.message("irb.options.encoding.description"))
        argument {
          displayName(RubyTerminalBundle.message("irb.options.encoding.argument.display.name"))
        }
      }
      option("-W") {
        description(RubyTerminalBundle.message("irb.options.warning.level.description"))
        separator = ""
        argument {
          displayName(RubyTerminalBundle.message("irb.options.warning.level.argument.display.name"))
          // The levels are a fixed list, and the empty separator makes them complete as "-W0"
          // through "-W2".
          suggestions("0", "1", "2")
        }
      }
      // Both spellings are aliases that share one argument and its fixed prompt-mode list.
      option("--prompt", "--prompt-mode") {
        description(RubyTerminalBundle.message("irb.options.prompt.description"))
        argument {
          displayName(RubyTerminalBundle.message("irb.options.prompt.argument.display.name"))
          suggestions("default", "classic", "simple", "inf-ruby", "xmp", "null")
        }
      }
      option("--sample-book-mode", "--simple-prompt") {
        description(RubyTerminalBundle.message("irb.options.simple.prompt.description"))
      }
      option("--back-trace-limit") {
        description(RubyTerminalBundle.message("irb.options.backtrace.limit.description"))
        separator = "="
        argument {
          displayName("n")
        }
      }
      option("-v") {
        description(RubyTerminalBundle.message("irb.options.version.description"))
      }
      option("-h") {
        description(RubyTerminalBundle.message("irb.options.help.description"))
      }
      // Dynamic options come after the static ones, and the qualified this passes the provider
      // rather than the spec builder.
      dynamicOptions(IrbDynamicOptionsProvider(this@RubyShellCommandSpecsProvider))
      argument {
        suggestions(fileSuggestionsGenerator())
      }
    }

    val prySpec = ShellCommandSpec("pry") {
      // Apart from file arguments, pry's options come only from the generator using
      // PRY_HELP_OPTIONS_PATTERN.
      dynamicOptions { context -> addPryHelpOptions(context, PRY_HELP_OPTIONS_PATTERN) }
      argument {
        suggestions(fileSuggestionsGenerator())
      }
    }

    val rspecSpec = ShellCommandSpec("rspec") {
      option("-I") {
        description(RubyTerminalBundle.message("rspec.options.path.description"))
        argument {
          displayName("PATH")
          suggestions(fileSuggestionsGenerator())
        }
      }
      option("--order") {
        description(RubyTerminalBundle.message("rspec.options.order.description"))
        argument {
          displayName("TYPE")
          suggestions(rspecOrderSuggestions())
        }
      }
      // The "=" separator yields "--bisect=verbose", the only suggested value.
      option("--bisect") {
        description(RubyTerminalBundle.message("rspec.options.bisect.description"))
        separator = "="
        argument {
          suggestions("verbose")
        }
      }
      option("-f", "--format") {
        description(RubyTerminalBundle.message("rspec.options.format.description"))
        argument {
          displayName("FORMATTER")
          suggestions(rspecFormatterSuggestions())
        }
      }
      // Each pair of names is one option, accepting either spelling of "color".
      option("--force-color", "--force-colour") {
        description(RubyTerminalBundle.message("rspec.options.force.color.description"))
      }
      option("--no-color", "--no-colour") {
        description(RubyTerminalBundle.message("rspec.options.no.color.description"))
      }
      option("-t", "--tag") {
        description(RubyTerminalBundle.message("rspec.options.tag.description"))
        argument {
          displayName("TAG[:VALUE]")
        }
      }
      option("-h", "--help") {
        description(RubyTerminalBundle.message("rspec.options.help.description"))
      }
      option("-P", "--pattern") {
        description(RubyTerminalBundle.message("rspec.options.pattern.description"))
        argument {
          displayName("PATTERN")
        }
      }
      // The provider is passed, as for irb, to the rspec option generator.
      dynamicOptions(rspecDynamicOptions(this@RubyShellCommandSpecsProvider))
      argument {
        suggestions(fileSuggestionsGenerator())
      }
    }

    // Every spec is registered with OVERRIDE, the same conflict strategy for all eight.
    return listOf(
      ShellCommandSpecInfo.create(rubySpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(bundlerSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(rakeSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(rbenvSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(rbsSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(irbSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(prySpec, ShellCommandSpecConflictStrategy.OVERRIDE),
      ShellCommandSpecInfo.create(rspecSpec, ShellCommandSpecConflictStrategy.OVERRIDE),
    )
  }

  /**
   * Keys are the suffixes appended to "--enable-" and "--disable-", and values are localized
   * descriptions resolved once when the provider is built.
   */
  internal val FEATURES = mapOf(
    "gems" to RubyTerminalBundle.message("ruby.options.features.argument.gems.description"),
    "error_highlight" to RubyTerminalBundle.message("ruby.options.features.argument.error.highlight.description"),
    "did_you_mean" to RubyTerminalBundle.message("ruby.options.features.argument.did.you.mean.description"),
    "rubyopt" to RubyTerminalBundle.message("ruby.options.features.argument.rubyopt.description"),
    "frozen-string-literal" to RubyTerminalBundle.message("ruby.options.features.argument.frozen.string.literal.description"),
  )

  // Patterns for extracting options from the commands' help output
  internal val RAKE_HELP_OPTIONS_PATTERN =
    Pattern.compile("((?<short>-[a-zA-Z]), )?((?<long>--[^\\s]+?)[ =](\\[?(?<arg>[A-Z_]+)?]?)?)+\\s+(?<description>[^\n]+)")

  /**
   * Matches either a short flag, which may contain extra hyphens, or a long name, never both. An
   * optional lowercase argument word may follow. The description is matched lazily up to a newline
   * followed by indentation and a hyphen, or up to the end of the input, so a wrapped description
   * keeps all its lines. For example, "--noecho  Don't echo" gives long "--noecho" and description
   * "Don't echo".
   */
  internal val IRB_HELP_OPTIONS_PATTERN =
    Pattern.compile("((?<short>-[a-zA-Z\\-]+)|(?<long>--[^ /]+?))(\\s+(?<arg>[a-z\\-]+))?\\s+(?<description>[\\s\\S]+?(?=\n\\s+-|\\z))")

  /**
   * The description must start with an uppercase letter or a backtick, which rejects lines that
   * are not option descriptions. For example, "-e, --exec  A line of code" gives short "-e", long
   * "--exec" and description "A line of code".
   */
  internal val PRY_HELP_OPTIONS_PATTERN =
    Pattern.compile("((?<short>-[a-zA-Z]), )?(?<long>--[^ ]+?)?\\s+(?<description>[A-Z`].+)")

  /**
   * ruby's help layout: an option starts a line indented by two spaces, as in "-d, --debug" or
   * "--jit". A short flag may carry its argument glued on ("-Cdirectory", "-0[octal]") or quoted
   * ("-e 'command'"); a long name may carry "=value" and aliases. The description follows on the same
   * line or alone on the next one.
   */
  internal val RUBY_HELP_OPTIONS_PATTERN =
    Pattern.compile("(?m)^ {2}((?<short>-[a-zA-Z0-9])(( ')?(?<arg>\\[?[a-z][^\\s,']*)'?)?(, )?)?((?<long>--[a-z][a-z0-9-]*)(=\\S*?)?(, --\\S+?)*)?\\s+(?<description>[^\\n]+)")

  /**
   * The long name is required and ends at a space or at "[=". For example, "--bisect[=verbose]"
   * gives long "--bisect" and arg "verbose", and the "]" is consumed. "-f, --format FORMATTER
   * Choose" gives short "-f" and arg "FORMATTER". The description runs lazily over newlines until
   * an indented hyphen, a "[" or "*", or the end of the input.
   */
  internal val RSPEC_HELP_OPTIONS_PATTERN =
    Pattern.compile("((?<short>-[a-zA-Z])(, ))?(?<long>--[^ ]+?)(?: |\\[=)((?<arg>[A-Za-z_]+)]?)?[ \r\n]+(?<description>[\\s\\S]+?(?=\n\\s+-|[\\[*]|\\z))")
}
