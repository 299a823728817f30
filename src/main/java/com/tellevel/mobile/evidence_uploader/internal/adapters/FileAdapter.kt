/*
 * Moshi adapter that reads JSON path strings as File objects and writes them back as absolute
 * paths.
 */
package com.tellevel.mobile.evidence_uploader.internal.adapters

import java.io.File

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class FileAdapter {
  @FromJson
  fun fromJson(filePath: String): File = File(filePath)

  @ToJson
  fun toJson(file: File) = file.absolutePath
}
