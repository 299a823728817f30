/*
 * Reads AC-3 and E-AC-3 syncframe headers from a ParsableBitArray into an Ac3Format holding MIME
 * type, channel count, sample rate, frame size in bytes and samples per frame. parseAc3Header
 * peeks at the 5-bit identifier 40 bits in to pick the header layout, rewinds, then walks that
 * layout field by field, skipping every field it does not keep. AC-3 frame size comes from
 * getFrameSize, which combines the sample-rate and frame-size codes through the tables at the end
 * of the class. The bit array is left just past the last field read.
 */
package media.audio;

import com.google.android.exoplayer2.util.ParsableBitArray;

/** Utility methods for parsing AC-3 headers. */
public final class Ac3Util {

    /** Holds sample format information as presented by a syncframe header. */
    public static final class Ac3Format {

        /**
         * Null for an AC-3 stream whose sample-rate code is 3.
         */
        public final String mimeType;
        public final int channelCount;
        public final int sampleRate;
        /**
         * Size of the whole syncframe in bytes, or -1 for an AC-3 frame with out-of-range codes.
         */
        public final int frameSize;
        /**
         * Samples per channel in one syncframe: 1536 for AC-3, 256 times the block count for
         * E-AC-3.
         */
        public final int sampleCount;

        private Ac3Format(String mimeType, int streamType, int channelCount, int sampleRate, int frameSize, int sampleCount) {
            this.mimeType = mimeType;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.frameSize = frameSize;
            this.sampleCount = sampleCount;
        }

    }

    private Ac3Util() {
        // Prevent instantiation.
    }

    /**
     * Returns the AC-3 frame size in bytes, or -1 if the frame size cannot be determined.
     */
    public static int getFrameSize(int fscod, int frmsizecod) {
        // Each table index covers two frmsizecod values; the low bit matters only at 44.1 kHz,
        // where it adds one 16-bit word. Example: fscod 1, frmsizecod 9 gives index 4 and (139 +
        // 1) * 2 = 280 bytes.
        int halfSampleRate = frmsizecod / 2;
        if (fscod < 0 || fscod >= SAMPLE_RATES.length || frmsizecod < 0 || halfSampleRate >= FRAME_SIZES_44_1.length) {
            // Invalid values provided.
            return -1;
        }
        int sampleRate = SAMPLE_RATES[fscod];
        if (sampleRate == 44100) {
            return (FRAME_SIZES_44_1[halfSampleRate] + (frmsizecod % 2)) * 2;
        }
        // Example: frmsizecod 8 gives index 4 and bitrate 64, so 384 bytes at 32 kHz and 256 bytes
        // at 48 kHz.
        int bitrate = BITRATES[halfSampleRate];
        if (sampleRate == 32000) {
            return bitrate * 6;
        } else {
            // sampleRate == 48000
            return bitrate * 4;
        }
    }

    /**
     * Returns the header of a syncframe.
     */
    public static Ac3Format parseAc3Header(ParsableBitArray data) {
        // Parse the beginning of either the AC-3 sync info or E-AC-3 syncframe, which are common.
        int initialPosition = data.getPosition();
        // In both layouts the 5-bit identifier starts 40 bits after the syncword begins.
        data.skipBits(40);

        // A subsequent 5 bits define which of the two headers formats is presented.
        boolean isEac3 = data.readBits(5) > 10;
        // Rewinds so each branch parses its header from the syncword.
        data.setPosition(initialPosition);

        int frameSize;
        int sampleRate;
        int sampleCount;
        int channelCount;
        int streamDependencyType;
        String mimeType;
        if (isEac3) {
            // E-AC-3 parsing.
            data.skipBits(16); // Skip: syncword.
            // Codes 0 to 2 are kept as they are; code 3 becomes -1.
            switch (data.readBits(2)) {
                case 0:
                    streamDependencyType = 0;
                    break;
                case 1:
                    streamDependencyType = 1;
                    break;
                case 2:
                    streamDependencyType = 2;
                    break;
                default:
                    streamDependencyType = -1;
                    break;
            }
            data.skipBits(3); // Skip: stream number identifier
            // The 11-bit field counts 16-bit words minus one, so a value of 767 gives 1536 bytes.
            frameSize = 2 * (data.readBits(11) + 1);

            int audioBlockIndex;
            int halfSampleRateCode = data.readBits(2);
            // Code 3 takes the rate from HALF_SAMPLE_RATES using the next two bits and implies six
            // blocks; otherwise those bits index the block count. Example: codes 0 and 3 give
            // 48000 Hz and 6 blocks, so 1536 samples.
            if (halfSampleRateCode == 0x3) {
                audioBlockIndex = 3;
                sampleRate = HALF_SAMPLE_RATES[data.readBits(2)];
            } else {
                audioBlockIndex = data.readBits(2);
                sampleRate = SAMPLE_RATES[halfSampleRateCode];
            }
            int blockCount = BLOCKS_PER_SYNCFRAME[audioBlockIndex];
            sampleCount = blockCount * 256;

            int audioCodingMode = data.readBits(3);
            boolean lfeOn = data.readBit();
            // Example: mode 7 with LFE on gives 5 + 1 = 6 channels.
            channelCount = CHANNEL_COUNTS[audioCodingMode] + (lfeOn ? 1 : 0);
            // These 10 bits begin with the identifier peeked at earlier; a set flag after them
            // means an 8-bit field follows.
            data.skipBits(10);
            if (data.readBit()) {
                data.skipBits(8);
            }
            // Mode 0 (1+1) repeats these fields for the second channel.
            if (audioCodingMode == 0) { // if is 1+1
                data.skipBits(5);
                if (data.readBit()) {
                    data.skipBits(8);
                }
            }
            if (streamDependencyType == 1) {
                if (data.readBit()) { // chanmapexists
                    data.skipBits(16); // Skip: chanmap
                }
            }

            // Mixing metadata.
            if (data.readBit()) {
                // None of these mixing-metadata values reach the result, but every skip count must
                // match the layout, or all later reads, including the JOC test, land on the wrong
                // bits.
                if (audioCodingMode > 2) {
                    data.skipBits(2);
                }
                if ((audioCodingMode & 0x1) != 0 && audioCodingMode > 2) { // if has 3 front channels
                    data.skipBits(6);
                }
                if ((audioCodingMode & 0x4) != 0) { // if side surrounds are present
                    data.skipBits(6);
                }
                if (lfeOn && data.readBit()) {
                    data.skipBits(5);
                }
                if (streamDependencyType == 0) {
                    if (data.readBit()) {
                        data.skipBits(6);
                    }
                    if (audioCodingMode == 0) { // if is 1+1
                        if (data.readBit()) {
                            data.skipBits(6);
                        }
                    }
                    if (data.readBit()) {
                        data.skipBits(6);
                    }
                    int mixDefinition = data.readBits(2);
                    if (mixDefinition == 1) {
                        data.skipBits(5);
                    } else if (mixDefinition == 2) {
                        data.skipBits(12);
                    } else if (mixDefinition == 3) {
                        int mixDataLength = data.readBits(5);
                        if (data.readBit()) {
                            data.skipBits(5);
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                data.skipBits(4);
                            }
                            if (data.readBit()) {
                                if (data.readBit()) {
                                    data.skipBits(4);
                                }
                                if (data.readBit()) {
                                    data.skipBits(4);
                                }
                            }
                        }
                        if (data.readBit()) {
                            data.skipBits(5);
                            if (data.readBit()) {
                                data.skipBits(7);
                                if (data.readBit()) {
                                    data.skipBits(8);
                                }
                            }
                        }
                        // Skips (mixDataLength + 2) bytes, so a length of 3 skips 40 bits, then
                        // aligns to the next byte boundary.
                        data.skipBits((mixDataLength + 2) * 8);
                        data.byteAlign();
                    }
                    if (audioCodingMode < 2) {
                        if (data.readBit()) {
                            data.skipBits(14);
                        }
                        if (audioCodingMode == 0 && data.readBit()) {
                            data.skipBits(14);
                        }
                    }
                    if (data.readBit()) {
                        // With one block per frame there is a single 5-bit field; otherwise each
                        // block has its own flag and optional field.
                        if (audioBlockIndex == 0) {
                            data.skipBits(5);
                        } else {
                            for (int block = 0; block < blockCount; block++) {
                                if (data.readBit()) {
                                    data.skipBits(5);
                                }
                            }
                        }
                    }
                }
            }
            // Informational metadata.
            if (data.readBit()) {
                // Informational metadata is skipped in the same way; its size depends on the
                // coding mode and on whether half sample rates are used.
                data.skipBits(5);
                if (audioCodingMode == 2) {
                    data.skipBits(4);
                }
                if (audioCodingMode >= 6) {
                    data.skipBits(2);
                }
                if (data.readBit()) {
                    data.skipBits(8);
                }
                if (audioCodingMode == 0 && data.readBit()) {
                    data.skipBits(8);
                }
                if (halfSampleRateCode < 3) {
                    data.skipBit();
                }
            }
            if (streamDependencyType == 0 && audioBlockIndex != 3) {
                data.skipBit();
            }
            if (streamDependencyType == 2 && (audioBlockIndex == 3 || data.readBit())) {
                data.skipBits(6);
            }
            // The JOC type needs a set flag, then a 6-bit value of 1 and an 8-bit value of 1;
            // short-circuiting means fewer bits are read once a test fails.
            mimeType = data.readBit() && data.readBits(6) == 1 && data.readBits(8) == 1 ? MIME_TYPE_E_AC3_JOC : MIME_TYPE_E_AC3;
        } else {
            // AC-3 parsing.
            data.skipBits(32); // Skip: syncword, crc1
            int fscod = data.readBits(2); // fscod
            // Code 3 is reserved, so the MIME type is null and the sample rate below becomes -1.
            mimeType = (fscod == 0x03) ? null : "audio/ac3"; // if has unknown sample rate
            // frmsizecod follows fscod directly; out-of-range codes make getFrameSize return -1.
            frameSize = getFrameSize(fscod, data.readBits(6));
            data.skipBits(8); // Skip: bsid, bsmod

            int acmod = data.readBits(3);
            // Coding modes 3, 5 and 7 carry this 2-bit field.
            if ((acmod & 0x1) != 0 && acmod != 1) { // if has 3 front channels
                data.skipBits(2); // Skip: cmixlev
            }
            // Coding modes 4 to 7 carry this 2-bit field.
            if ((acmod & 0x4) != 0) { // if side surround channels are present
                data.skipBits(2); // Skip: surmixlev
            }
            if (acmod == 0x2) { // if 2/0 mode
                data.skipBits(2); // Skip: dsurmod
            }

            sampleRate = fscod < SAMPLE_RATES.length ? SAMPLE_RATES[fscod] : -1;
            // AC-3 frames always hold six blocks of 256 samples, 1536 in total.
            sampleCount = AUDIO_SAMPLES_PER_AUDIO_BLOCK * 6;
            boolean lfeon = data.readBit();
            // Example: acmod 7 with lfeon set gives 6 channels; acmod 0 counts as 2.
            channelCount = CHANNEL_COUNTS[acmod] + (lfeon ? 1 : 0);
            // -1 marks that the AC-3 layout carries no stream type field.
            streamDependencyType = -1;
        }

        return new Ac3Format(mimeType, streamDependencyType, channelCount, sampleRate, frameSize, sampleCount);
    }

    /**
     * Indexed by the 2-bit code; code 3 has no entry and is treated as invalid.
     */
    public static final int[] SAMPLE_RATES = {48000, 44100, 32000};
    public static final int[] HALF_SAMPLE_RATES = {24000, 22050, 16000};
    /**
     * Indexed by the 3-bit coding mode; the LFE channel is added separately.
     */
    public static final int[] CHANNEL_COUNTS = {2, 1, 2, 3, 3, 4, 4, 5};
    public static final int[] BLOCKS_PER_SYNCFRAME = {1, 2, 3, 6};

    /**
     * In kbit/s, indexed by frmsizecod / 2; its 19 entries match FRAME_SIZES_44_1, whose length
     * getFrameSize checks.
     */
    public static final int[] BITRATES =
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};
    /**
     * 16-bit words per frame at 44.1 kHz for the even code of each pair; the odd code adds one
     * word.
     */
    public static final int[] FRAME_SIZES_44_1 =
            {69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393};

    private static final String MIME_TYPE_E_AC3 = "audio/eac3";
    private static final String MIME_TYPE_E_AC3_JOC = "audio/eac3-joc";

    private static final int AUDIO_SAMPLES_PER_AUDIO_BLOCK = 256;
}
