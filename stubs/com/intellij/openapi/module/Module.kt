// Stand-in for the IDE host: a module is one folder, and a project has one module at its base folder.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class Module(internal val dir: Path)

class ModuleManager private constructor(val modules: Array<Module>) {
  companion object {
    fun getInstance(project: Project) = ModuleManager(arrayOf(Module(Path.of(project.basePath).toAbsolutePath().normalize())))
  }
}

object ModuleUtilCore {
  fun findModuleForFile(file: VirtualFile, project: Project): Module? =
    ModuleManager.getInstance(project).modules.firstOrNull { file.toNioPath().startsWith(it.dir) }
}
