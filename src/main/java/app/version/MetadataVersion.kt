/*
 * A BinaryVersion made of any number of ints. CURRENT is 1.0.7 and EMPTY has no parts. read parses
 * a count-prefixed list of big-endian ints.
 */
package app.version

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion
import java.io.DataInputStream
import java.io.InputStream

class MetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {

    companion object {

        val CURRENT = MetadataVersion(1, 0, 7)

        val EMPTY = MetadataVersion()

        // The first int is the count of version components that follow
        fun read(stream: InputStream): MetadataVersion {
            val dataInputStream = DataInputStream(stream)
            // A count of 3 followed by 1, 0, 7 gives 1.0.7. A count of zero or less gives an empty
            // range and so no parts. A stream that ends early makes readInt throw EOFException.
            val numbers = (1..dataInputStream.readInt()).map {
                dataInputStream.readInt()
            }
            return MetadataVersion(*numbers.toIntArray())
        }
    }
}
