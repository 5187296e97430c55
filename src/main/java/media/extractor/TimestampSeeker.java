/*
 * Builds its superclass from stream-info values, the first frame position and the input length,
 * together with a TimestampReader. At a probed position the reader scans for two successive frames
 * and reports whether the target time falls before, between or after them.
 */
package media.extractor;

import a2.e_2;
import a2.q_2;
import a2.v_2;
import a2.y_2;

import java.io.IOException;

final class TimestampSeeker extends e_2 {

  public TimestampSeeker(y_2 streamInfo, int blockSize, long firstFramePosition, long inputLength) {
    super(
        streamInfo::i, new TimestampReader(streamInfo, blockSize),
        streamInfo.f(), 0,
        streamInfo.j,
        firstFramePosition,
        inputLength,
        streamInfo.d(),
        Math.max(6, streamInfo.c));
  }

  private static final class TimestampReader implements e_2.f_2 {

    private final y_2 streamInfo;
    private final int blockSize;
    private final v_2.a_2 frameResult;

    private TimestampReader(y_2 streamInfo, int blockSize) {
      this.streamInfo = streamInfo;
      this.blockSize = blockSize;
      this.frameResult = new v_2.a_2();
    }


    /**
     * Steps forward one byte at a time until v_2.h returns true or fewer than 6 bytes remain
     * before input.a(). On a match it returns frameResult.a; otherwise it skips to input.a() and
     * returns streamInfo.j.
     */
    private long scanForTimestamp(q_2 input) throws IOException {
      while (input.g() < input.a() - 6
          && !v_2.h(input, this.streamInfo, this.blockSize, this.frameResult)) {
        input.h(1);
      }
      if (input.g() < input.a() - 6) {
        // A frame was found.
        return this.frameResult.a;
      } else {
        // No frame found. Skip remaining bytes.
        input.h((int) (input.a() - input.g()));
        return streamInfo.j;
      }
    }

    /**
     * With firstSampleTimeUs at or below the target and secondSampleTimeUs above it, the first
     * frame's position is returned. If the second is at or below the target, its time and position
     * are returned; otherwise the first time is returned with the start position. For example,
     * times 100 and 200 with a target of 150 pick the first position.
     */
    @Override
    public e_2.e_3 b(q_2 input, long timeUs)
        throws IOException {
      long startPos = input.getPosition();
      long firstSampleTimeUs = this.scanForTimestamp(input);
      long firstSamplePos = input.g();
      // Skips at least 6 bytes past the first match so the second scan does not land on the same
      // header.
      input.h(Math.max(6, this.streamInfo.c));
      long secondSampleTimeUs = this.scanForTimestamp(input);
      long secondSamplePos = input.g();

      if (firstSampleTimeUs <= timeUs && secondSampleTimeUs > timeUs) {
        return e_2.e_3.e(firstSamplePos);
      } else if (secondSampleTimeUs <= timeUs) {
        return e_2.e_3.f(secondSampleTimeUs, secondSamplePos);
      }
      return e_2.e_3.d(firstSampleTimeUs, startPos);
    }
  }
}
