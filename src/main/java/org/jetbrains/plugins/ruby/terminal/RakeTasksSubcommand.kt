/*
 * Adds completion for Rake tasks by passing the terminal session's project and current directory
 * to addRakeTasks.
 */
package org.jetbrains.plugins.ruby.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.project
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

internal suspend fun ShellChildCommandsContext.addRakeTasksSubcommand(context: ShellRuntimeContext) {
  addRakeTasks(context.project, context.currentDirectory)
}
