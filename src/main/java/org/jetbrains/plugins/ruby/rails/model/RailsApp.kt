package org.jetbrains.plugins.ruby.rails.model

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessModuleDir
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

/** A Rails application: a module whose folder holds config/application.rb. */
class RailsApp private constructor(val module: Module, private val root: VirtualFile) {
  fun getPaths(): Paths = Paths()

  inner class Paths {
    /** The file or folder at this path under the app's root, if there is one. */
    fun findFiles(relativePath: String): List<VirtualFile> =
      listOfNotNull(VfsUtil.findFile(root.toNioPath().resolve(relativePath), false))
  }

  companion object {
    fun fromFile(project: Project, file: VirtualFile): RailsApp? =
      ModuleUtilCore.findModuleForFile(file, project)?.let(::fromModule)

    fun fromModule(module: Module): RailsApp? {
      val root = module.guessModuleDir() ?: return null
      return if (VfsUtil.findFile(root.toNioPath().resolve("config/application.rb"), false) != null) RailsApp(module, root) else null
    }
  }
}
