/*
 * Writes a single string part through MyMultipartEntity and checks that the last count given to
 * its progress listener equals both the bytes written and getContentLength.
 */
package com.synerex.mobile.ui;

import static org.junit.Assert.assertEquals;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class MyMultipartEntityTest {
	@Test
	public void reportsBytesWritten() throws Exception {
		MyMultipartEntity e = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		// The anonymous listener cannot assign a captured local, so it writes into a one-element
		// array.
		final long[] last = { 0 };
		e.setProgressListener(new MyMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				last[0] = num;
			}
		});
		e.addPart("uploadFile", new StringBody("hello"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.writeTo(out);
		assertEquals(out.size(), last[0]);
		assertEquals(e.getContentLength(), last[0]);
	}
}
