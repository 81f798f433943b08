// Stand-in for the IDE host: a project is its base folder.
package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

class Project(val basePath: String)

fun Module.guessModuleDir(): VirtualFile? = VfsUtil.findFile(dir, false)
