// Stand-in for the IDE host: the start. It does the terminal's part and no more: it loads the
// providers that META-INF/plugin.xml registers, walks their specs over one typed line and prints
// the suggestions, one a line: name, a tab, the description.
package org.jetbrains.plugins.terminal.block.completion.spec

import com.intellij.openapi.project.Project
import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellArgumentContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellCommandContext
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

// Arguments: the project folder, the shell's current folder, the typed line.
fun main(args: Array<String>) {
  for (suggestion in complete(args[0], args[1], args[2])) {
    println("${suggestion.name}\t${suggestion.description ?: ""}")
  }
}

fun complete(projectDir: String, currentDir: String, line: String): List<ShellCompletionSuggestion> {
  // Words are split on whitespace alone; quotes and escapes are not treated as a shell would treat
  // them.
  val words = line.trimStart().split(Regex("\\s+"))
  if (words.size < 2) return emptyList()
  var command = loadSpecs()[words[0]] ?: return emptyList()
  val project = Project(projectDir)
  var argumentIndex = 0
  var awaited: ShellArgumentContext? = null
  for (word in words.subList(1, words.lastIndex)) {
    val runtime = ShellRuntimeContext(currentDir, word, project)
    when {
      awaited != null -> awaited = null
      word.startsWith("-") -> {
        val option = options(command, runtime).firstOrNull { word in it.names }
        // An option here consumes at most one following word, for its first argument; any further
        // arguments it declares are not walked.
        if (option != null && option.separator == null) awaited = option.arguments.firstOrNull()
      }
      else -> {
        val subcommand = subcommands(command, runtime).firstOrNull { word in it.names }
        if (subcommand == null) argumentIndex++ else { command = subcommand; argumentIndex = 0 }
      }
    }
  }

  val prefix = words.last()
  val runtime = ShellRuntimeContext(currentDir, prefix, project)
  val found = when {
    awaited != null -> values(awaited, runtime)
    prefix.startsWith("-") -> {
      val options = options(command, runtime)
      // "--opt=" or "-W": the option's values, joined to it by its separator
      val joined = options.filter { it.separator != null }.flatMap { option -> option.names.map { it + option.separator to option } }
        .firstOrNull { prefix.startsWith(it.first) }
      if (joined != null) {
        val (head, option) = joined
        val valueRuntime = ShellRuntimeContext(currentDir, prefix.removePrefix(head), project)
        option.arguments.take(1).flatMap { values(it, valueRuntime) }
          .map { ShellCompletionSuggestion(head + it.name, it.description) }
      }
      else {
        options.flatMap { option -> option.names.map { ShellCompletionSuggestion(it, option.description) } }
      }
    }
    else -> subcommands(command, runtime).flatMap { sub -> sub.names.map { ShellCompletionSuggestion(it, sub.description) } } +
            command.arguments.drop(argumentIndex).take(1).flatMap { values(it, runtime) }
  }
  return found.filter { it.name.startsWith(prefix) }
}

private fun loadSpecs(): Map<String, ShellCommandContext> {
  val pluginXml = ShellCommandSpecInfo::class.java.getResourceAsStream("/META-INF/plugin.xml")!!
    .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
  val providers = pluginXml.getElementsByTagName("commandSpecsProvider")
  return (0 until providers.length).flatMap { i ->
    val className = (providers.item(i) as Element).getAttribute("implementation")
    (Class.forName(className).getDeclaredConstructor().newInstance() as ShellCommandSpecsProvider).getCommandSpecs()
  }.associate { it.spec.names.first() to it.spec }
}

private fun options(command: ShellCommandContext, runtime: ShellRuntimeContext) =
  command.options + ShellChildOptionsContext().also { dynamic ->
    command.optionGenerators.forEach { generator -> runSuspend { generator(dynamic, runtime) } }
  }.options

private fun subcommands(command: ShellCommandContext, runtime: ShellRuntimeContext) =
  ShellChildCommandsContext().also { children ->
    command.subcommandGenerators.forEach { generator -> runSuspend { generator(children, runtime) } }
  }.commands

private fun values(argument: ShellArgumentContext, runtime: ShellRuntimeContext) =
  argument.generators.flatMap { generator -> runSuspend { generator.generate(runtime) } }

// Nothing in the host really suspends, so the coroutine has finished when startCoroutine returns.
private fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}
