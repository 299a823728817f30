package com.tellevel.mobile.evidence_uploader.internal

/**
 * NONE is a member, so a value of this type may mean no error at all.
 */
enum class UploadErrorType {
  /**
   * No error
   */
  NONE,

  /**
   * The internet connection is disconnected
   */
  INTERNET_DISCONNECTED,

  /**
   * The server returned an error
   */
  SERVER_ERROR,

  /**
   * The server returned an unexpected response
   */
  UNEXPECTED_RESPONSE,
}
