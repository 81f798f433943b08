// Stand-in for the IDE host: the terminal's command-spec API that the providers use.
package org.jetbrains.plugins.terminal.block.completion.spec

import com.intellij.openapi.project.Project
import com.intellij.terminal.completion.spec.ShellCompletionSuggestion
import com.intellij.terminal.completion.spec.ShellRuntimeContext
import com.intellij.terminal.completion.spec.ShellRuntimeDataGenerator
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellCommandContext
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

fun ShellCommandSpec(name: String, content: ShellCommandContext.() -> Unit): ShellCommandContext =
  ShellCommandContext(listOf(name)).apply(content)

enum class ShellCommandSpecConflictStrategy { OVERRIDE }

class ShellCommandSpecInfo private constructor(val spec: ShellCommandContext, val conflictStrategy: ShellCommandSpecConflictStrategy) {
  companion object {
    fun create(spec: ShellCommandContext, conflictStrategy: ShellCommandSpecConflictStrategy) = ShellCommandSpecInfo(spec, conflictStrategy)
  }
}

interface ShellCommandSpecsProvider {
  fun getCommandSpecs(): List<ShellCommandSpecInfo>
}

object ShellDataGenerators {
  // The entries of the typed path's folder, taken relative to the current directory; folders end in "/".
  fun fileSuggestionsGenerator(onlyDirectories: Boolean = false) = ShellRuntimeDataGenerator { context ->
    val typedFolder = context.typedPrefix.substring(0, context.typedPrefix.lastIndexOf('/') + 1)
    val folder = Path.of(context.currentDirectory).resolve(typedFolder)
    if (!Files.isDirectory(folder)) return@ShellRuntimeDataGenerator emptyList()
    folder.listDirectoryEntries().sorted()
      .filter { !onlyDirectories || it.isDirectory() }
      .map { ShellCompletionSuggestion(typedFolder + it.fileName + if (it.isDirectory()) "/" else "") }
  }
}

/**
 * In this stub the project is the one built from the folder passed to complete, not a project
 * opened in an IDE.
 */
val ShellRuntimeContext.project: Project get() = hostProject
