// Stand-in for the IDE host: files and folders looked up on disk through java.nio, with no cache.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

class VirtualFile internal constructor(private val path: Path) {
  val nameWithoutExtension: String get() = path.fileName.toString().substringBeforeLast('.')

  val children: Array<VirtualFile>
    get() = if (path.isDirectory()) path.listDirectoryEntries().sorted().map(::VirtualFile).toTypedArray() else emptyArray()

  fun toNioPath(): Path = path
}

object VfsUtil {
  fun findFile(file: Path, refreshIfNeeded: Boolean): VirtualFile? =
    file.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let(::VirtualFile)
}
