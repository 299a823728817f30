/*
 * Holds no state and is not a data class, so two instances are equal only when they are the same
 * object.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

class LocalFileDeleted
