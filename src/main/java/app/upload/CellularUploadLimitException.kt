/*
 * Upload error with a fixed message for exceeding the cellular limit.
 */
package app.upload

import upload.UploadException

class CellularUploadLimitException : UploadException("Cellular Upload limit reached")
