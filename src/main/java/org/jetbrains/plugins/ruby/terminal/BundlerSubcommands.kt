/*
 * Declares the completion spec for top-level `bundle` subcommands, with descriptions from
 * RubyTerminalBundle. Like BundlerPluginSubcommands, it is a suspend builder with a
 * ShellChildCommandsContext receiver. Its plugin entry nests that class, so `bundle plugin`
 * completes its own children.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

internal class BundlerSubcommands : suspend ShellChildCommandsContext.(ShellRuntimeContext) -> Unit {
  override suspend fun invoke(
    subcommands: ShellChildCommandsContext,
    context: ShellRuntimeContext,
  ) {
    // Passing several names in one call gives one subcommand spec that is shared by cache, package
    // and pack.
    subcommands.subcommand("cache", "package", "pack") {
      description(RubyTerminalBundle.message("bundle.subcommands.cache.description"))
    }
    subcommands.subcommand("remove") {
      description(RubyTerminalBundle.message("bundle.subcommands.remove.description"))
      argument {
        displayName(RubyTerminalBundle.message("bundle.subcommands.remove.argument.display.name"))
      }
      option("--install") {
        description(RubyTerminalBundle.message("bundle.subcommands.remove.options.install.description"))
      }
    }
    subcommands.subcommand("plugin") {
      description(RubyTerminalBundle.message("bundle.subcommands.plugin.description"))
      subcommands(BundlerPluginSubcommands())
    }
    subcommands.subcommand("version") {
      description(RubyTerminalBundle.message("bundle.subcommands.version.description"))
    }
    subcommands.subcommand("install") {
      description(RubyTerminalBundle.message("bundle.subcommands.install.description"))
      // The short and long names are given together for a single option, with no description or
      // argument.
      option("-j", "--jobs")
      option("--trust-policy") {
        // The argument's display name is passed into the description message, so the localized
        // name in the description matches the argument's display name below.
        description(RubyTerminalBundle.message("bundle.subcommands.install.trust.policy.description", RubyTerminalBundle.message("bundle.subcommands.install.trust.policy.argument.display.name")))
        argument {
          displayName(RubyTerminalBundle.message("bundle.subcommands.install.trust.policy.argument.display.name"))
          // These are fixed values: completion offers exactly these five policy names.
          suggestions("HighSecurity", "MediumSecurity", "LowSecurity", "AlmostNoSecurity", "NoSecurity")
        }
      }
    }
    subcommands.subcommand("config") {
      description(RubyTerminalBundle.message("bundle.subcommands.config.description"))
    }
    subcommands.subcommand("help") {
      description(RubyTerminalBundle.message("bundle.subcommands.help.description"))
    }
  }
}
