package org.jetbrains.plugins.ruby.rake.workspace.storage

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.guessModuleDir

class RakeTask(val name: String, val description: String?)

/**
 * The tasks that `rake --all --tasks` lists in the module's folder, as "rake NAME  # DESCRIPTION";
 * a task listed without "#" has no description. A rake that fails, as with no Rakefile, lists none.
 */
fun Module.getRakeTasks(): Sequence<RakeTask> {
  val dir = guessModuleDir()?.toNioPath()?.toFile() ?: return emptySequence()
  val output = runCatching {
    val process = ProcessBuilder("rake", "--all", "--tasks").directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    process.inputStream.bufferedReader().readText().takeIf { process.waitFor() == 0 }
  }.getOrNull() ?: return emptySequence()
  return output.lineSequence().filter { it.startsWith("rake ") }.map { line ->
    val task = line.removePrefix("rake ")
    RakeTask(task.substringBefore(' '), task.substringAfter("# ", "").trim().ifEmpty { null })
  }
}
