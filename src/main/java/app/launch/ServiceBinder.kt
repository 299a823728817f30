package app.launch

import android.os.Binder

/**
 * Binder of a local service: whoever binds gets the service object itself.
 */
class ServiceBinder<T>(val service: T) : Binder()
