package media.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;
import com.google.android.exoplayer2.audio.AudioProcessor.UnhandledAudioFormatException;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

public final class ChannelMapper extends BaseAudioProcessor {
  // Maps output channel index to input channel index, or null if no remapping is needed.
  public int[] channelMap;
  // Maps output channel index to input channel index, or null if passing through input.
  public int[] outputMap;

  @Override
  public AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledAudioFormatException {
    // With no map set, the processor stays inactive.
    if (channelMap == null) {
      return AudioFormat.NOT_SET;
    }

    // Only encoding 2 is accepted, because queueInput reads each sample as a two-byte short at
    // channel index * 2.
    if (inputAudioFormat.encoding != 2) {
      throw new UnhandledAudioFormatException(inputAudioFormat);
    }

    // Remapping is active if the channel count changes or any channel is moved.
    boolean active = inputAudioFormat.channelCount != channelMap.length;
    // Every mapped index must exist in the input, so {0, 2} on stereo input throws. On stereo, {1,
    // 0} is active (a swap), {0, 1} is not, and {0} gives mono output.
    for (int i = 0; i < channelMap.length; i++) {
      int channelIndex = channelMap[i];
      if (channelIndex >= inputAudioFormat.channelCount) {
        throw new UnhandledAudioFormatException(inputAudioFormat);
      }
      active |= (channelIndex != i);
    }

    return active
        ? new AudioFormat(
        inputAudioFormat.sampleRate, channelMap.length, 2)
        : AudioFormat.NOT_SET;
  }

  /** Applies the pending channel map. */
  @Override
  public void onFlush() {
    outputMap = channelMap;
  }

  @Override
  public void onReset() {
    outputMap = null;
    channelMap = null;
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int[] outputMap = this.outputMap;
    // Throws if onFlush() has not applied a map since the last onReset().
    Objects.requireNonNull(outputMap);
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    // The size scales by frame width. For example, 400 input bytes with 4-byte input frames and
    // 2-byte output frames give 200 output bytes.
    int outputSize = (limit - position) / inputAudioFormat.bytesPerFrame * outputAudioFormat.bytesPerFrame;

    ByteBuffer buffer = replaceOutputBuffer(outputSize);
    while (position < limit) {
      for (int aOutputMap : outputMap) {
        // Reads by absolute index, so the input position only moves at the end.
        int index = aOutputMap * 2 + position;
        buffer.putShort(inputBuffer.getShort(index));
      }
      position += inputAudioFormat.bytesPerFrame;
    }
    // Advance the input buffer.
    ((Buffer) inputBuffer).position(limit);
    // Flip the buffer ready for reading.
    ((Buffer) buffer).flip();
  }
}
