// Stand-in for the IDE host: a message bundle read from a properties file on the classpath.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

abstract class DynamicBundle(private val pathToBundle: String) {
  private val bundle by lazy { ResourceBundle.getBundle(pathToBundle) }

  // MessageFormat only runs when parameters are given, so a plain message may hold an apostrophe.
  fun getMessage(key: String, vararg params: Any): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat.format(text, *params)
  }
}
