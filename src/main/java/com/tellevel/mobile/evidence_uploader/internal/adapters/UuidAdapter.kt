/*
 * Moshi adapter that reads UUIDs with or without hyphens and always writes the hyphenated form.
 */
package com.tellevel.mobile.evidence_uploader.internal.adapters

import java.util.UUID

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class UuidAdapter {
  @FromJson
  fun fromJson(uuidString: String): UUID {
    // With no hyphen at index 8, hex digits are regrouped 8-4-4-4-rest before parsing, and strings
    // under nine characters throw here.
    val reformattedUUIDString = if (uuidString[8] != '-') {
      val regex = Regex("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)")
      regex.replace(uuidString, "$1-$2-$3-$4-$5")
    } else uuidString

    return UUID.fromString(reformattedUUIDString)
  }

  @ToJson
  fun toJson(uuid: UUID) = uuid.toString()
}
