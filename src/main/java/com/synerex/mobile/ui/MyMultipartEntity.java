/*
 * Wraps the output stream a multipart body is written to, so each write reports the running byte
 * total to a ProgressListener. Without a listener, the body goes straight to the given stream.
 */
package com.synerex.mobile.ui;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** 可报告上传进度的多部分实体 */
@SuppressWarnings("deprecation")
public class MyMultipartEntity extends MultipartEntity {
	public interface ProgressListener {
		/**
		 * Receives the cumulative bytes written so far in the current writeTo call, not the size
		 * of each chunk.
		 */
		void transferred(long num);
	}

	private ProgressListener listener;

	public MyMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(mode, boundary, charset);
	}

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		// The listener is checked once per call, so it must be set before writeTo begins; the
		// count restarts at 0 on every call.
		super.writeTo(listener == null ? out : new FilterOutputStream(out) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes straight to the underlying stream, bypassing FilterOutputStream's
				// byte-by-byte array write, so each chunk is counted exactly once.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
