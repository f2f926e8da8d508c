package com.synerex.mobile.mail.filter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the number of bytes written to this stream; the bytes themselves are discarded
 */
public class CountingOutputStream extends OutputStream {

    private long mCount;

    public CountingOutputStream() {
    }

    public long getCount() {
        return mCount;
    }

    @Override
    public void write(int oneByte) throws IOException {
        mCount++;
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException {
        // Only len is added. The array contents and offset are never read.
        mCount += len;
    }

    @Override
    public void write(byte[] b) throws IOException {
        mCount += b.length;
    }
}
