/*
 * Builds a fixed completion spec for `rbenv install` with seven flags, each having a short and
 * long spelling and a description looked up in RubyTerminalBundle by key. Unlike the pry and rake
 * helpers, it runs no shell command.
 */
package org.jetbrains.plugins.ruby.terminal

import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

internal fun ShellChildCommandsContext.addRbenvInstallSubcommand() {
  subcommand("install") {
    option("-l", "--list") {
      // Each key must exist in the bundle's properties, so renaming a key here needs a matching
      // change there.
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.list.description"))
    }
    option("-L", "--list-all") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.list.all.description"))
    }
    option("-f", "--force") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.force.description"))
    }
    option("-s", "--skip-existing") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.skip.existing.description"))
    }
    option("-v", "--verbose") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.verbose.description"))
    }
    option("-p", "--patch") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.patch.description"))
    }
    option("-k", "--keep") {
      description(RubyTerminalBundle.message("rbenv.subcommands.install.options.keep.description"))
    }
  }
}
