/*
 * Declares completion data for the subcommands of the rbs command-line tool inside a terminal
 * completion spec. Each subcommand call on the given ShellChildCommandsContext adds one child
 * command, whose block sets its description, options and positional arguments. Descriptions are
 * looked up from RubyTerminalBundle by keys of the form rbs.subcommands.<name>.description, and
 * option texts under rbs.subcommands.<name>.options.<option>.description. The function only adds
 * entries to the context it is handed and returns nothing.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.ShellDataGenerators
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

internal fun rbsSubcommands(
    subcommands: ShellChildCommandsContext,
    runtimeContext: ShellRuntimeContext,
) {
    // ast gets only a description, as do paths, prototype, parse and collection, so completion
    // offers the name but nothing beneath it.
    subcommands.subcommand("ast") {
        description(RubyTerminalBundle.message("rbs.subcommands.ast.description"))
    }
    subcommands.subcommand("annotate") {
        description(RubyTerminalBundle.message("rbs.subcommands.annotate.description"))
        // The positive and negated spellings go to one option call, so both share one description.
        // The same pairing is used for gems, site, home, arglists and filename here, and for
        // inherit and clean further down.
        option("--system", "--no-system") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.system.description"))
        }
        option("--gems", "--no-gems") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.gems.description"))
        }
        option("--site", "--no-site") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.site.description"))
        }
        option("--home", "--no-home") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.home.description"))
        }
        // The short form -d and the long form --dir are passed to one option, which takes a value.
        option("-d", "--dir") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.dir.description"))
            argument {
                displayName("DIRNAME")
                // Directory values are completed by the shared file-system generator. The same
                // call with true also serves the DIR value of vendor's --vendor-dir.
                suggestions(ShellDataGenerators.fileSuggestionsGenerator(true))
            }
        }
        option("--arglists", "--no-arglists") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.arglists.description"))
        }
        option("--filename", "--no-filename") {
            description(RubyTerminalBundle.message("rbs.subcommands.annotate.options.filename.description"))
        }
    }
    subcommands.subcommand("list") {
        description(RubyTerminalBundle.message("rbs.subcommands.list.description"))
        // These options have no argument block, so each is a bare flag that takes no value.
        option("--class") {
            description(RubyTerminalBundle.message("rbs.subcommands.list.options.class.description"))
        }
        option("--module") {
            description(RubyTerminalBundle.message("rbs.subcommands.list.options.module.description"))
        }
        option("--interface") {
            description(RubyTerminalBundle.message("rbs.subcommands.list.options.interface.description"))
        }
    }
    subcommands.subcommand("ancestors") {
        description(RubyTerminalBundle.message("rbs.subcommands.ancestors.description"))
        option("--instance") {
            description(RubyTerminalBundle.message("rbs.subcommands.ancestors.options.instance.description"))
        }
        option("--singleton") {
            description(RubyTerminalBundle.message("rbs.subcommands.ancestors.options.singleton.description"))
        }
        // Only a display name is set, so TYPENAME shows as a hint and no values are generated for
        // it.
        argument {
            displayName("TYPENAME")
        }
    }
    subcommands.subcommand("methods") {
        description(RubyTerminalBundle.message("rbs.subcommands.methods.description"))
        option("--instance") {
            description(RubyTerminalBundle.message("rbs.subcommands.methods.options.instance.description"))
        }
        option("--singleton") {
            description(RubyTerminalBundle.message("rbs.subcommands.methods.options.singleton.description"))
        }
        option("--inherit", "--no-inherit") {
            description(RubyTerminalBundle.message("rbs.subcommands.methods.options.inherit.description"))
        }
        argument {
            displayName("TYPENAME")
        }
    }
    subcommands.subcommand("method") {
        description(RubyTerminalBundle.message("rbs.subcommands.method.description"))
        option("--instance") {
            description(RubyTerminalBundle.message("rbs.subcommands.method.options.instance.description"))
        }
        option("--singleton") {
            description(RubyTerminalBundle.message("rbs.subcommands.method.options.singleton.description"))
        }
        // The two argument blocks are positional in call order. For example, rbs method String
        // upcase fills TYPENAME with String and METHODNAME with upcase.
        argument {
            displayName("TYPENAME")
        }
        argument {
            displayName("METHODNAME")
        }
    }
    subcommands.subcommand("validate") {
        description(RubyTerminalBundle.message("rbs.subcommands.validate.description"))
        // --silent is registered without a block, so completion shows the name with no
        // description.
        option("--silent")
    }
    subcommands.subcommand("constant") {
        description(RubyTerminalBundle.message("rbs.subcommands.constant.description"))
        // --context takes a CONTEXT value for which no suggestions are generated.
        option("--context") {
            description(RubyTerminalBundle.message("rbs.subcommands.constant.options.context.description"))
            argument {
                displayName("CONTEXT")
            }
        }
    }
    subcommands.subcommand("paths") {
        description(RubyTerminalBundle.message("rbs.subcommands.paths.description"))
    }
    subcommands.subcommand("prototype") {
        description(RubyTerminalBundle.message("rbs.subcommands.prototype.description"))
    }
    subcommands.subcommand("vendor") {
        description(RubyTerminalBundle.message("rbs.subcommands.vendor.description"))
        option("--clean", "--no-clean") {
            description(RubyTerminalBundle.message("rbs.subcommands.vendor.options.clean.description"))
        }
        option("--vendor-dir") {
            // A hyphen in an option name becomes a dot in its key. --vendor-dir maps to
            // rbs.subcommands.vendor.options.vendor.dir.description, and the test options below
            // map the same way to sample.size, unchecked.class and double.suite.
            description(RubyTerminalBundle.message("rbs.subcommands.vendor.options.vendor.dir.description"))
            argument {
                displayName("DIR")
                suggestions(ShellDataGenerators.fileSuggestionsGenerator(true))
            }
        }
    }
    subcommands.subcommand("parse") {
        description(RubyTerminalBundle.message("rbs.subcommands.parse.description"))
    }
    // Unlike the other subcommands that have blocks, test sets no description of its own. Each of
    // its four options takes a free-form value with only a display name.
    subcommands.subcommand("test") {
        option("--target") {
            description(RubyTerminalBundle.message("rbs.subcommands.test.options.target.description"))
            argument {
                displayName("TARGET")
            }
        }
        option("--sample-size") {
            description(RubyTerminalBundle.message("rbs.subcommands.test.options.sample.size.description"))
            argument {
                displayName("SAMPLESIZE")
            }
        }
        option("--unchecked-class") {
            description(RubyTerminalBundle.message("rbs.subcommands.test.options.unchecked.class.description"))
            argument {
                displayName("UNCHECKEDCLASS")
            }
        }
        option("--double-suite") {
            description(RubyTerminalBundle.message("rbs.subcommands.test.options.double.suite.description"))
            argument {
                displayName("DOUBLESUITE")
            }
        }
    }
    subcommands.subcommand("collection") {
        description(RubyTerminalBundle.message("rbs.subcommands.collection.description"))
    }
    // version and help are registered by name alone, with no block, so they carry no description,
    // options or arguments.
    subcommands.subcommand("version")
    subcommands.subcommand("help")
}
