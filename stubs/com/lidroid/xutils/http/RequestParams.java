// Stand-in for xUtils' RequestParams: the headers and body parts of one request.
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** A body part read from a stream to its end: form field name, stream, file name. */
	public static final class StreamPart {
		public final String name;
		public final InputStream stream;
		public final String fileName;

		StreamPart(String name, InputStream stream, String fileName) {
			this.name = name;
			this.stream = stream;
			this.fileName = fileName;
		}
	}

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<StreamPart> streamParts = new ArrayList<StreamPart>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** length is the caller's size of the stream; the whole stream is sent whatever it says. */
	public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
		streamParts.add(new StreamPart(name, stream, fileName));
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public List<StreamPart> getStreamParts() {
		return streamParts;
	}
}
