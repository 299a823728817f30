/*
 * Holds stateless callbacks for several interfaces: a factory that returns a one-element array, a
 * type predicate, a recording-state check, and a parser that builds a record from one JSON object.
 */
package app.camera;

import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Objects;

/**
 * Stateless callbacks: an extractor factory, type predicates and a JSON object parser.
 */
public final class FileEntryAdapter implements l.a_2, x6.l_2, wa.l_2, pb.a_2.a_3 {


    @Override
    public x6.h_2[] a() {
        // Each call creates a new array and a new element, so callers never share them.
        return new x6.h_2[]{new f7.c_2()};
    }

    @Override
    public boolean apply_2(Object input) {
        // A null input is an instance of nothing, so it yields true.
        return !(input instanceof f8.b_2);
    }

    @Override
    public Object c(JsonReader reader) throws IOException {
        zb.a_2 encoder = pb.a_2.a;
        ob.n_2.b_2 builder = new ob.n_2.b_2();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "baseAddress":
                    builder.a = reader.nextLong();
                    break;
                case "size":
                    builder.b = reader.nextLong();
                    break;
                case "name":
                    String value = reader.nextString();
                    Objects.requireNonNull(value, "Null name");
                    builder.c = value;
                    break;
                case "uuid":
                    // The uuid arrives as Base64 without line wrapping; it is decoded to bytes and
                    // then to text with the charset held in ob.a0_2.a.
                    byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                    builder.d = new String(bytes, ob.a0_2.a);
                    break;
                // Unknown keys are skipped so extra fields do not stop parsing, and a key that is
                // absent leaves its builder field unset.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return builder.a();
    }

    @Override
    public Object apply(Object o) {
        RecordingState cameraState = (RecordingState) o;
        // Only Recording and Stopped give true; every other state, and null, gives false.
        return cameraState instanceof RecordingState.Recording || cameraState instanceof RecordingState.Stopped;

    }

    /**
     * kind is not stored, so the four shared instances below behave identically.
     */
    public FileEntryAdapter(int kind) {}

    public static final FileEntryAdapter ZERO_INSTANCE = new FileEntryAdapter(0);
    public static final FileEntryAdapter ONE_INSTANCE = new FileEntryAdapter(1);
    public static final FileEntryAdapter TWO_INSTANCE = new FileEntryAdapter(2);
    public static final FileEntryAdapter FOUR_INSTANCE = new FileEntryAdapter(4);

}
