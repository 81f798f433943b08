/*
 * Declares the completion spec for the subcommands of `bundle plugin`: install, uninstall, list
 * and help, each with a localized description from RubyTerminalBundle. The class is itself a
 * suspend builder with a ShellChildCommandsContext receiver. BundlerSubcommands passes an instance
 * to subcommands() under its plugin entry, and invoke then registers these children. Options that
 * take a value declare an argument block; the rest are plain flags.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.ShellDataGenerators
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

/**
 * Implementing the function type directly lets an instance stand wherever a child-commands builder
 * lambda is accepted, with the receiver arriving as the first invoke parameter.
 */
internal class BundlerPluginSubcommands : suspend ShellChildCommandsContext.(ShellRuntimeContext) -> Unit {
  override suspend fun invoke(
    subcommands: ShellChildCommandsContext,
    context: ShellRuntimeContext,
  ) {
    subcommands.subcommand("install") {
      description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.description"))
      // PLUGINS is only a display name; no suggestions are attached, so completion offers no
      // plugin names here.
      argument {
        displayName("PLUGINS")
      }
      option("--source") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.source.description"))
        argument {
          displayName("URL")
        }
      }
      option("--version") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.version.description"))
      }
      option("--git") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.git.description"))
        argument {
          displayName("URL")
        }
      }
      option("--local-git") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.local.git.description"))
      }
      option("--branch") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.branch.description"))
      }
      option("--ref") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.ref.description"))
      }
      option("--path") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.install.options.path.description"))
        argument {
          displayName("PATH")
          // This is the only argument in this spec with suggestions; the file generator proposes
          // filesystem paths for the value of --path.
          suggestions(ShellDataGenerators.fileSuggestionsGenerator())
        }
      }
    }

    subcommands.subcommand("uninstall") {
      description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.uninstall.description"))
      argument {
        displayName("PLUGINS")
      }
      option("-all") {
        description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.uninstall.options.all.description"))
      }
      // Registered without a description block, so completion shows only the bare name.
      option("-no-all")
    }

    subcommands.subcommand("list") {
      description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.list.description"))
    }

    subcommands.subcommand("help") {
      description(RubyTerminalBundle.message("bundle.subcommands.plugin.subcommands.help.description"))
    }
  }
}
