package org.jetbrains.plugins.ruby.rails.workspace.storage

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.guessModuleDir

class RailsGenerator(val name: String)

/**
 * The generators that `bin/rails generate --help` lists in the module's folder: the indented names
 * under "Please choose a generator below.", grouped under unindented headings such as "Rails:".
 */
fun getRailsGenerators(module: Module): List<RailsGenerator> {
  val dir = module.guessModuleDir()?.toNioPath() ?: return emptyList()
  val output = runCatching {
    val process = ProcessBuilder(dir.resolve("bin/rails").toString(), "generate", "--help").directory(dir.toFile())
      .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    process.inputStream.bufferedReader().readText().takeIf { process.waitFor() == 0 }
  }.getOrNull() ?: return emptyList()
  return output.substringAfter("Please choose a generator below.", "").lines()
    .filter { it.startsWith("  ") && it.isNotBlank() }
    .map { RailsGenerator(it.trim()) }
}
