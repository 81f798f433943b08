// Stand-in for the IDE host: what the terminal hands to generators while the user types.
package com.intellij.terminal.completion.spec

import com.intellij.openapi.project.Project
import java.io.File

class ShellCommandResult(val output: String, val exitCode: Int)

class ShellRuntimeContext(val currentDirectory: String, val typedPrefix: String, internal val hostProject: Project) {
  // Runs the command in the user's shell, in the current directory; the output holds stdout and
  // stderr, as a terminal shows both (pry prints its help on stderr).
  suspend fun runShellCommand(command: String): ShellCommandResult {
    val process = ProcessBuilder("/bin/sh", "-c", command).directory(File(currentDirectory))
      .redirectErrorStream(true).start()
    process.outputStream.close()
    val output = process.inputStream.bufferedReader().readText()
    return ShellCommandResult(output, process.waitFor())
  }
}

class ShellCompletionSuggestion(val name: String, val description: String? = null)

fun interface ShellRuntimeDataGenerator<T> {
  suspend fun generate(context: ShellRuntimeContext): T
}
