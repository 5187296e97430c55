package media.extractor;

import F1.x_2;

import I1.A_2;
import I1.K_2;
import I1.a_2;

import a2.I_2;
import a2.J_2;
import a2.O_2;
import a2.p_2;
import a2.q_2;
import a2.r_2;
import a2.u_2;
import a2.v_2;
import a2.w_2;
import a2.y_2;

import java.io.IOException;

public final class FlacExtractor implements p_2 {

  /** Factory for {@link FlacExtractor} instances. */
  public static final u_2 FACTORY = () -> new p_2[] {new FlacExtractor()};

  private final byte[] header;
  private final A_2 buffer;
  private final boolean seekEnabled;
  private final v_2.a_2 frameInfo;

  private O_2 trackOutput;
  private r_2 extractorOutput;

  private TimestampSeeker seeker;

  private x_2 metadata;
  /** A flac stream info extracted from the flac stream. */
  private y_2 streamInfo;

  private int minFrameSize;
  private int blockSize;

  private int state;
  private long firstFrameOffset;
  private int pendingBytes;


  public FlacExtractor() {
    this(/* flags= */ 0);
  }

  /** @param flags Flags that control the extractor's behavior. */
  public FlacExtractor(int flags) {
    seekEnabled = (flags & 1) != 0;
    header = new byte[42];
    buffer = new A_2(new byte[32768], 0);
    frameInfo = new v_2.a_2();
    state = 0;
  }


  @Override
  public void h(r_2 output) {
    extractorOutput = output;
    trackOutput = output.l(0, 1);
    output.j();
  }

  @Override
  public boolean g(q_2 input) throws IOException {
    w_2.c(input, false);
    return w_2.a(input);
  }

  @Override
  public int l(q_2 input, I_2 seekPosition)
      throws IOException {
    // Each step moves the state on by one until frames are read in state 5.
    switch (state) {
      case 0:
        readMetadata(input);
        return 0;
      case 1:
        readStreamMarker(input);
        return 0;
      case 2:
        skipTags(input);
        return 0;
      case 3:
        readStreamInfo(input);
        return 0;
      case 4:
        readFrameHeader(input);
        return 0;
      case 5:
        return readFrameData(input, seekPosition);
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public void a(long position, long timeUs) {
    if (position == 0) {
      state = 0;
    } else if (seeker != null) {
      seeker.h(timeUs);
    }
    firstFrameOffset = timeUs != 0 ? -1L : 0;
    pendingBytes = 0;
    buffer.P(0);
  }

  @Override
  public void release() {}

  /**
   * Peeks the stream header bytes into {@link #header}.
   *
   * @param input The {@link q_2} to read data from.
   * @throws IOException If an error occurs reading from the input.
   */
  private void readStreamMarker(q_2 input) throws IOException {
    byte[] streamMarkerBytes = header;
    input.n(streamMarkerBytes, /* offset= */ 0, streamMarkerBytes.length);
    input.e();
    state = 2;
  }

  /**
   * Attemps to read the metadata headers.
   *
   * @param input The {@link q_2} to read data from.
   * @throws IOException If an error occurs reading from the input.
   */
  private void readMetadata(q_2 input) throws IOException {
    this.metadata = w_2.d(input, !seekEnabled);
    state = 1;
  }

  /**
   * Reads metadata blocks until the last one and keeps the most recent stream info.
   *
   * @param input The {@link q_2} to read data from.
   * @throws IOException If an error occurs reading from the input.
   */
  private void readStreamInfo(q_2 input) throws IOException {
    w_2.a_2 streamInfoHolder = new w_2.a_2(streamInfo);
    boolean lastMetadata = false;
    while (!lastMetadata) {
      lastMetadata = w_2.e(input, streamInfoHolder);
      // Update `streamInfo` so that it always has the most recently extracted STREAMINFO.
      streamInfo = K_2.h(streamInfoHolder.a);
    }
    a_2.e(streamInfo);
    minFrameSize = Math.max(streamInfo.c, 6);
    K_2.h(trackOutput).d(streamInfo.g(header, metadata));
    state = 4;
  }

  /**
   * Advances past the next part of the stream header.
   *
   * @param input The {@link q_2} to skip data from.
   * @throws IOException If an error occurs reading from the input.
   */
  private void skipTags(q_2 input) throws IOException {
    w_2.i(input);
    state = 3;
  }

  /**
   * Reads the block size and hands the seek map to the output.
   *
   * @param input The {@link q_2} to read data from.
   * @throws IOException If an error occurs reading from the input.
   */
  private void readFrameHeader(q_2 input) throws IOException {
    this.blockSize = w_2.b(input);
    J_2 sm = createSeekMap(input.getPosition(), input.a());
    K_2.h(this.extractorOutput).q(sm);
    state = 5;
  }

  private J_2 createSeekMap(long firstFramePosition, long inputLength) {
    a_2.e(this.streamInfo);
    if (streamInfo.k != null) {
      return new a2.x_2(streamInfo, firstFramePosition);
    } else if (inputLength == -1L || streamInfo.j <= 0) {
      return new J_2.b_2(this.streamInfo.f());
    } else {
      this.seeker =
          new TimestampSeeker(this.streamInfo, this.blockSize, firstFramePosition, inputLength);
      return this.seeker.b();
    }
  }

  /**
   * Reads and handles the frame data. Tries to read a frame header and, if successful, outputs the
   * resulting sample.
   *
   * @param input The {@link q_2} to read data from.
   * @throws IOException If an error occurs reading from the input.
   * @return -1 if there are no more samples, or 0 otherwise.
   */
  private int readFrameData(q_2 input, I_2 seekPosition)
      throws IOException {
    a_2.e(trackOutput);
    a_2.e(streamInfo);
    if (seeker != null && seeker.d()) {
      return seeker.c(input, seekPosition);
    }

    if (firstFrameOffset == -1L) {
      firstFrameOffset = v_2.i(input, streamInfo);
      return 0;
    }

    // Buffer data to the end of the input if we haven't already.
    boolean inputFinished = false;
    int inputLimit = buffer.g();
    if (inputLimit < 32768) {
      int bytesRead =
          input.read(
              buffer.e(), /* offset= */ inputLimit, /* length= */ 32768 - inputLimit);
      inputFinished = bytesRead == -1;
      if (!inputFinished) {
        buffer.S(inputLimit + bytesRead);
      } else if (buffer.a() == 0) {
        outputSampleMetadata();
        return -1;
      }
    }

    int searchPosition = buffer.f();
    if (pendingBytes < minFrameSize) {
      buffer.U(Math.min(minFrameSize - pendingBytes, buffer.a()));
    }

    long nextFrameFirstSampleNumber =
        findNextFrame(buffer, inputFinished);

    int bytesToFrame = buffer.f() - searchPosition;
    buffer.T(searchPosition);
    trackOutput.b(buffer, bytesToFrame);
    pendingBytes += bytesToFrame;

    if (nextFrameFirstSampleNumber != -1L) {
      outputSampleMetadata();
      pendingBytes = 0;
      firstFrameOffset = nextFrameFirstSampleNumber;
    }

    if (buffer.a() < 16) {
      // Move the remaining bytes to the start of the buffer.
      int bytesRemaining = buffer.a();
      System.arraycopy(buffer.e(), buffer.f(), buffer.e(), /* destPos= */ 0, bytesRemaining);
      buffer.T(0);
      buffer.S(bytesRemaining);
    }

    return 0;
  }

  /**
   * Finds the position of the next frame header starting from {@link A_2}'s read position.
   *
   * @param buffer A {@link A_2} from which to read the frame header.
   * @return The first sample number of the next frame, or -1 if the next frame has not been found.
   */
  private long findNextFrame(
      A_2 buffer, boolean inputFinished) {
    a_2.e(streamInfo);
    int currentOffset;
    for (currentOffset = buffer.f(); currentOffset <= buffer.g() - 16; ++currentOffset) {
      buffer.T(currentOffset);
      if (v_2.d(buffer, streamInfo, blockSize, frameInfo)) {
        buffer.T(currentOffset);
        return frameInfo.a;
      }
    }

    if (inputFinished) {
      while (currentOffset <= buffer.g() - minFrameSize) {
        buffer.T(currentOffset);
        boolean validFrame;
        try {
          validFrame = v_2.d(buffer, streamInfo, blockSize, frameInfo);
        } catch (IndexOutOfBoundsException e) {
          validFrame = false;
        }
        if (buffer.f() > buffer.g()) {
          validFrame = false;
        }
        if (validFrame) {
          buffer.T(currentOffset);
          return frameInfo.a;
        }

        ++currentOffset;
      }
      buffer.T(buffer.g());
    } else {
      buffer.T(currentOffset);
    }
    return -1L;
  }

  private void outputSampleMetadata() {
    long timeUs = firstFrameOffset * 1000000L / K_2.h(streamInfo).e;
    K_2.h(trackOutput)
        .e(
            timeUs,
            1,
            pendingBytes,
            0,
            null);
  }
}
