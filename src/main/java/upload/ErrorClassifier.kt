package upload

import app.upload.CellularUploadLimitException
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * Sorts upload errors into the [ErrorType] an upload status reports.
 */
class ErrorClassifier {

    fun classify(error: Throwable): ErrorType = when {
        error is CancellationException || error is FileNotFoundException -> ErrorType.FILE_NOT_FOUND
        error is CellularUploadLimitException -> ErrorType.WIFI_RESTRICTION
        error is ApiException && (error.statusCode == 401 || error.statusCode == 403) -> ErrorType.AUTHENTICATION
        isServerError(error) || error is ConnectException || error is SocketTimeoutException -> ErrorType.SERVER_CONNECTIVITY
        isNetworkError(error) -> ErrorType.CONNECTIVITY
        else -> ErrorType.CUSTOM
    }

    fun map(error: Throwable): ErrorType = classify(error)

    companion object {
        /**
         * A transport failure: the request did not get an answer. A missing local file is not one.
         */
        @JvmStatic
        fun isNetworkError(error: Throwable): Boolean =
            error is IOException && error !is FileNotFoundException

        /**
         * The server answered with a 5xx status.
         */
        @JvmStatic
        fun isServerError(error: Throwable): Boolean =
            error is ApiException && error.statusCode >= 500
    }
}
