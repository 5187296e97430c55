/*
 * Base for subtitle decoders that hold inputs until playback reaches their time. A caller takes an
 * input with dequeueInputBuffer, fills it and hands that same buffer back through
 * queueInputBuffer. Queued inputs wait in a priority queue ordered by time. dequeueOutputBuffer
 * passes each input due at positionUs to the subclass's decode. Once isOutputReady is true, it
 * wraps createSubtitleSource in a free output buffer. Ten input and two output buffers are created
 * up front and recycled, and releasing an output returns it to the pool.
 */
package subtitle;

import decoder.ObjectPool;

import text.Subtitle;
import text.SubtitleDecoder;
import text.SubtitleDecoderException;
import text.SubtitleInputBuffer;
import text.SubtitleOutputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import util.Assertions;
import util.TypeCasts;

abstract class BaseSubtitleDecoder implements SubtitleDecoder {
  private final ArrayDeque<InputBuffer> availableInputs;
  private final ArrayDeque<SubtitleOutputBuffer> availableOutputs;
  private final PriorityQueue<InputBuffer> pendingInputs;
  /**
   * The buffer handed out by dequeueInputBuffer and not yet queued; checkState allows only one out
   * at a time.
   */
  private InputBuffer currentInput;
  private long positionUs;
  /**
   * Queue-order stamp that breaks ties between equal times; flush resets it to 0.
   */
  private long sequenceCounter;

  public BaseSubtitleDecoder() {
    this.availableInputs = new ArrayDeque<>();
    for (var i = 0; i < 10; i++)
      this.availableInputs.add(new InputBuffer());
    this.availableOutputs = new ArrayDeque<>();
    for (var i = 0; i < 2; i++)
      this.availableOutputs.add(new OutputBuffer(this::releaseOutputBuffer));
    this.pendingInputs = new PriorityQueue<>();
  }

  private void recycleInput(final InputBuffer inputBuffer) {
    inputBuffer.clear();
    this.availableInputs.add(inputBuffer);
  }

  @Override
  public void setPositionUs(final long positionUs) {
    this.positionUs = positionUs;
  }

  protected abstract Subtitle createSubtitleSource();

  protected abstract void decode(SubtitleInputBuffer inputBuffer);

  @Override
  public void flush() {
    this.sequenceCounter = 0;
    this.positionUs = 0;
    while (!this.pendingInputs.isEmpty())
      this.recycleInput(TypeCasts.castNonNull(this.pendingInputs.poll()));
    if (this.currentInput != null) {
      this.recycleInput(this.currentInput);
      this.currentInput = null;
    }
  }

  @Override
  public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
    Assertions.checkState(this.currentInput == null);
    // Null when every input buffer is waiting in the pending queue.
    if (this.availableInputs.isEmpty())
      return null;
    return (this.currentInput = this.availableInputs.pollFirst());
  }

  @Override
  public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
    // With no free output nothing is decoded, so due inputs stay queued until an output is
    // released.
    if (this.availableOutputs.isEmpty()) {
      return null;
    }
    // Due inputs are decoded in time order. An input whose decode leaves isOutputReady false is
    // recycled, and the loop moves on to the next. Example: with inputs at 100 and 200 and
    // positionUs 150, only the first is decoded.
    while (!this.pendingInputs.isEmpty() && TypeCasts.castNonNull(this.pendingInputs.peek()).timeUs <= this.positionUs) {
      final var inputBuffer = TypeCasts.castNonNull(this.pendingInputs.poll());
      if (inputBuffer.isEndOfStream()) {
        final var outputBuffer = TypeCasts.castNonNull(this.availableOutputs.pollFirst());
        // 4 marks the end of the stream
        outputBuffer.addFlag(4);
        this.recycleInput(inputBuffer);
        return outputBuffer;
      }
      this.decode(inputBuffer);
      if (this.isOutputReady()) {
        final var subtitle = this.createSubtitleSource();
        final var outputBuffer = TypeCasts.castNonNull(this.availableOutputs.pollFirst());
        outputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
        this.recycleInput(inputBuffer);
        return outputBuffer;
      }
      this.recycleInput(inputBuffer);
    }
    return null;
  }

  protected final SubtitleOutputBuffer takeAvailableOutput() {
    return this.availableOutputs.pollFirst();
  }

  protected final long getPositionUs() {
    return this.positionUs;
  }

  protected abstract boolean isOutputReady();

  @Override
  public void queueInputBuffer(final SubtitleInputBuffer inputBuffer) throws SubtitleDecoderException {
    Assertions.checkArgument(inputBuffer == this.currentInput);
    final var bufferToQueue = (InputBuffer) inputBuffer;
    // Decode-only inputs go straight back to the pool and are never decoded.
    if (bufferToQueue.isDecodeOnly()) {
      this.recycleInput(bufferToQueue);
    } else {
      // Each queued input gets the next sequence number, so inputs with equal times decode in
      // queue order.
      bufferToQueue.sequence = this.sequenceCounter++;
      this.pendingInputs.add(bufferToQueue);
    }
    this.currentInput = null;
  }

  protected void releaseOutputBuffer(final SubtitleOutputBuffer outputBuffer) {
    outputBuffer.clear();
    this.availableOutputs.add(outputBuffer);
  }

  @Override
  public void release() {
  }

  private static final class InputBuffer extends SubtitleInputBuffer implements
      Comparable<InputBuffer> {
    private long sequence;

    // End-of-stream buffers sort last, the rest by time and then by queue order
    @Override
    public int compareTo(final InputBuffer other) {
      // Example: two inputs at 5000 µs with sequences 3 and 4 give -1 for the first, because the
      // time delta is 0 and the sequence delta is -1.
      if (this.isEndOfStream() != other.isEndOfStream()) {
        return this.isEndOfStream() ? 1 : -1;
      }
      var delta = this.timeUs - other.timeUs;
      if (delta == 0) {
        delta = this.sequence - other.sequence;
        if (delta == 0) {
          return 0;
        }
      }
      return delta > 0 ? 1 : -1;
    }
  }

  private static final class OutputBuffer extends SubtitleOutputBuffer {
    private ObjectPool.Recycler<OutputBuffer> callback;

    public OutputBuffer(final ObjectPool.Recycler<OutputBuffer> callback) {
      this.callback = callback;
    }

    /**
     * Hands the buffer back through the recycler given at construction. For this decoder that is
     * releaseOutputBuffer, which clears the buffer and adds it back to the free outputs.
     */
    @Override
    public final void release() {
      this.callback.recycle(this);
    }
  }
}
