/*
 * Contract for building an UploadManager from config, cookies and listener.
 */
package app.upload

import upload.UploadConfig
import upload.UploadListener
import upload.UploadManager

interface ResponseFactory {
    fun create(config: UploadConfig, cookies: CookieHeaderProvider, listener: UploadListener): UploadManager
}
