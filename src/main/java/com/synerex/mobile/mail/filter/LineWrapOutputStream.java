package com.synerex.mobile.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an OutputStream such that no line sent to it will have a length
 * longer than MAX_LINE_LENGTH, including trailing carriage return-line feed.
 */
public class LineWrapOutputStream extends FilterOutputStream {

    private static final byte[] CRLF = { '\r', '\n' };

    // Bytes accumulate here until EOL or until the line is full, then are written out.
    private byte[] buffer;
    // The offset in the buffer from which to start writing. The end will always be the current lineLength
    private int bufferStart = 0;
    // The length of the current line. Write out by flush() or go into buffer.
    private int lineLength = 0;
    // The position in the buffer of the last space written on the current line.
    private int endOfLastWord = 0;

    /**
     * Construct output stream to wrap inner stream.
     * @param out where wrapped lines go.
     * @param maxLineLength max length of a line, including CRLF.
     */
    public LineWrapOutputStream(OutputStream out, int maxLineLength) {
        super(out);
        // Two bytes are kept back for the CRLF, so maxLineLength must be greater than 2. Otherwise
        // the array size is negative, or the first write indexes an empty buffer.
        buffer = new byte[maxLineLength - 2];
    }

    /**
     * Minimalist implementation to perform CR/LF breaks on the output.
     *
     * Very simple algorithm that writes to a buffer until EOL or line length.
     * On a CR or LF the buffered bytes are written out followed by that byte.
     * If the buffer fills up, the algorithm attempts to find the last space
     * written, and writes out the characters before it, followed by CR/LF,
     * then keeps the rest as the start of the next line. If it can't find an
     * appropriate space, it just writes out the entire buffer followed by CR/LF.
     */
    @Override
    public void write(int oneByte) throws IOException {
        // If filled the buffer, write it out.
        if (lineLength == buffer.length) {
            // If we have a word that ended the line, write out end of line, then start of next word
            if (endOfLastWord > 0) {
                // endOfLastWord is the index of the space, so the space itself is not written. The
                // line ends with the word before it.
                out.write(buffer, bufferStart, endOfLastWord - bufferStart);
                out.write(CRLF);
                bufferStart = 0;
                // Move from end of last word to end of buffer down to the start, as the beginning
                // of the next line.
                endOfLastWord++;
                // The new line starts just past the space. With a 76-byte buffer and a space at
                // 70, bytes 71..75 (5 bytes) move to the front.
                lineLength = buffer.length - endOfLastWord;
                if (lineLength > 0) {
                    System.arraycopy(buffer, 0 + endOfLastWord, buffer, 0, lineLength);
                }
                endOfLastWord = 0;
            } else { // Otherwise, we have to just write it out and continue on.
                // No usable space was found, so the full buffer goes out and the break falls
                // mid-word.
                out.write(buffer, bufferStart, buffer.length - bufferStart);
                out.write(CRLF);
                lineLength = 0;
                bufferStart = 0;
            }
        }
        // If we reach EOL, write out the buffer followed by the EOL byte.
        if ( oneByte == '\n' || oneByte == '\r') {
            // If anything in the buffer to write, do so now.
            if (lineLength - bufferStart > 0) {
                // Only bytes from bufferStart on are written. Earlier bytes were already sent by
                // flush().
                out.write(buffer, bufferStart, lineLength - bufferStart);
            }
            out.write(oneByte);
            lineLength = 0;
            bufferStart = 0;
            endOfLastWord = 0;
        } else {
            if (oneByte == ' ') {
                // A space at index 0 leaves endOfLastWord at 0, which the wrap step treats as no
                // space found.
                endOfLastWord = lineLength;
            }
            buffer[lineLength] = (byte) oneByte;
            lineLength++;
        }
    }

    /**
     * Override flush to write out extra information and fully flush down.
     */
    @Override
    public void flush() throws IOException {
        // If there's anything in the stream, write it out.
        if (lineLength > bufferStart) {
            // The partial line goes out without a CRLF. bufferStart then marks those bytes as
            // sent, so a later write does not repeat them.
            out.write(buffer, bufferStart, lineLength - bufferStart);
            // If the last write filled the buffer, we need to move to the
            // next bufferStart, otherwise the next line would be shifted.
            bufferStart = lineLength == buffer.length ? 0 : lineLength;
            // Spaces before bufferStart have already been sent and can no longer serve as a wrap
            // point.
            endOfLastWord = 0;
        }
        // Then flush as well.
        out.flush();
    }

}
