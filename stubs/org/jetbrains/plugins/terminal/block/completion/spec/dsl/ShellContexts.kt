// Stand-in for the IDE host: the builders that command specs are written with. They only record
// what they are given; ShellCompletion.kt walks it.
package org.jetbrains.plugins.terminal.block.completion.spec.dsl

import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeContext
import com.intellij.terminal.completion.spec.ShellRuntimeDataGenerator

open class ShellChildOptionsContext {
  internal val options = mutableListOf<ShellOptionContext>()

  fun option(vararg names: String, content: ShellOptionContext.() -> Unit = {}) {
    options += ShellOptionContext(names.toList()).apply(content)
  }
}

class ShellChildCommandsContext {
  internal val commands = mutableListOf<ShellCommandContext>()

  fun subcommand(vararg names: String, content: ShellCommandContext.() -> Unit = {}) {
    commands += ShellCommandContext(names.toList()).apply(content)
  }
}

class ShellCommandContext(internal val names: List<String>) : ShellChildOptionsContext() {
  internal var description: String? = null
  internal val arguments = mutableListOf<ShellArgumentContext>()
  internal val subcommandGenerators = mutableListOf<suspend ShellChildCommandsContext.(ShellRuntimeContext) -> Unit>()
  internal val optionGenerators = mutableListOf<suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit>()

  fun description(value: String) {
    description = value
  }

  fun argument(content: ShellArgumentContext.() -> Unit) {
    arguments += ShellArgumentContext().apply(content)
  }

  fun subcommands(content: suspend ShellChildCommandsContext.(ShellRuntimeContext) -> Unit) {
    subcommandGenerators += content
  }

  fun dynamicOptions(content: suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit) {
    optionGenerators += content
  }
}

class ShellOptionContext(internal val names: List<String>) {
  internal var description: String? = null
  internal val arguments = mutableListOf<ShellArgumentContext>()

  // null: the value is the next word; otherwise it is joined to the name by this text.
  var separator: String? = null

  fun description(value: String) {
    description = value
  }

  fun argument(content: ShellArgumentContext.() -> Unit) {
    arguments += ShellArgumentContext().apply(content)
  }
}

class ShellArgumentContext {
  internal var displayName: String? = null
  internal val generators = mutableListOf<ShellRuntimeDataGenerator<List<ShellCompletionSuggestion>>>()

  fun displayName(name: String) {
    displayName = name
  }

  fun suggestions(vararg names: String) {
    generators += ShellRuntimeDataGenerator { names.map { ShellCompletionSuggestion(it) } }
  }

  fun suggestions(generator: ShellRuntimeDataGenerator<List<ShellCompletionSuggestion>>) {
    generators += generator
  }
}
