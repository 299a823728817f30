/*
 * Declares one read-only hash string that every implementing type must supply.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

interface HashSignature {
  val hash: String
}
