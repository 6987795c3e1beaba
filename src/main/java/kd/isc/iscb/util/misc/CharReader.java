/*
 * Wraps a Reader with one character of push-back: back stores a character that the next read
 * returns first, and a second back before that read throws.
 */
package kd.isc.iscb.util.misc;

import java.io.IOException;
import java.io.Reader;

class CharReader {
	private Reader r;
	private int c = -1;
	CharReader(Reader r) {
		this.r = r;
	}
	int read() throws IOException {
		int c = this.c;
		if(c >= 0) {
			this.c = -1;
			return c;
		} 
		return r.read();
	}
	void back(int c) {
		if(this.c < 0 ) {
			this.c = c;
		} else {
			throw new UnsupportedOperationException("c = '" + (char)this.c + "'");
		}
	}
}
