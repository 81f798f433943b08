/*
 * Turns a command's help text into terminal completion options and adds Rake tasks as completion
 * subcommands. The option builder runs a regex over the help text and registers one option per
 * match. The task builder finds the module that owns the current directory and registers each of
 * its Rake tasks. The two functions share no state.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import java.nio.file.Path
import java.util.regex.Pattern
import org.jetbrains.plugins.ruby.rake.workspace.storage.getRakeTasks
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildOptionsContext

/**
 * The pattern must define the named groups "short", "long" and "description", plus "arg" when
 * withArguments is true, or matcher.group throws.
 */
fun ShellChildOptionsContext.buildOptionsFromPattern(
  pattern: Pattern,
  helpOutput: String,
  withArguments: Boolean = true,
  ignoredNames: Set<String> = setOf(),
) {
  val matcher = pattern.matcher(helpOutput)
  while (matcher.find()) {
    val shortName = matcher.group("short")
    val longName = matcher.group("long")

    // Ignored names are compared with the raw matched text, so a "--[no-]x" option must be listed
    // in that bracketed form.
    if (shortName in ignoredNames || longName in ignoredNames) {
      continue
    }

    val argName = if (withArguments) matcher.group("arg") else null
    val description = matcher.group("description")?.let { StringUtil.collapseWhiteSpace(it) }

    // A "--[no-]flag" option yields both "--flag" and "--no-flag"
    val names = listOfNotNull(
      shortName,
      longName?.replace("[no-]", ""),
      longName?.replace("[no-]", "no-")
    ).distinct().toTypedArray()

    // This skips matches where neither the short nor the long group took part.
    if (names.isEmpty()) {
      continue
    }

    option(names = *names) {
      if (!description.isNullOrEmpty()) {
        description(value = description)
      }

      if (!argName.isNullOrEmpty()) {
        argument {
          displayName(name = argName)
        }
      }
    }
  }
}

fun ShellChildCommandsContext.addRakeTasks(project: Project, currentDirectory: String) {
  // With refresh set to false, a directory that is not yet in the VFS, or that lies outside every
  // module, yields no tasks.
  val vFile = VfsUtil.findFile(Path.of(currentDirectory), false)
  val module = vFile?.let { file -> ModuleUtilCore.findModuleForFile(file, project) }
  val tasks = module?.getRakeTasks() ?: emptySequence()
  for (task in tasks) {
    subcommand(task.name) {
      val description = task.description
      if (!description.isNullOrEmpty()) {
        description(value = description)
      }
    }
  }
}
