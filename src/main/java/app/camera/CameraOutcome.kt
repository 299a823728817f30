package app.camera

/** An outcome of camera usage. */
sealed class CameraOutcome {

    /**
     * Empty and Unavailable are singletons; Message and Code are compared by identity.
     */
    object Empty : CameraOutcome()

    class Message(val message: String) : CameraOutcome()

    object Unavailable : CameraOutcome()

    class Code(val code: Int) : CameraOutcome()
}
