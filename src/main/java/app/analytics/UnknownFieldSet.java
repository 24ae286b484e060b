/*
 * Holds the raw fields a message did not recognize, as a list of tag-plus-bytes entries, together
 * with an optional extension object. Serialization writes each tag as a varint followed by its
 * stored bytes, and getSerializedSize adds up the same parts. equals compares the lists directly
 * when both sides have one, and otherwise compares the serialized bytes. hashCode always hashes
 * the serialized bytes. clone copies the list of entries and deep-copies an extension of the
 * recognized message or array types.
 */
package app.analytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class UnknownFieldSet implements Cloneable {
	public Object extension;
	public ArrayList unknownFields = new ArrayList();

	public final void writeTo(ProtoWriter proto) {
		try {
			if (this.extension != null) {
				throw null;
			}
			Iterator it = this.unknownFields.iterator();
			while (it.hasNext()) {
				UnknownField el = (UnknownField) it.next();
				// The tag goes out as a varint, then the entry's stored bytes are copied as they
				// are.
				proto.writeRawVarint32(el.tag);
				byte[] array = el.bytes;
				int i = array.length;
				// Room is checked before the put. When the buffer is too small, a ProtoException
				// reports its position and limit.
				if (proto.buffer.remaining() >= i) {
					proto.buffer.put(array, 0, i);
				} else {
					throw new ProtoException(proto.buffer.position(), proto.buffer.limit());
				}
			}
		} catch (Throwable th) {
			// Any Throwable, including a checked ProtoException, escapes through rethrow without a
			// throws clause.
			throw rethrow(th);
		}
	}

	@Override
	public final boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof UnknownFieldSet)) {
			return false;
		}
		UnknownFieldSet obj = (UnknownFieldSet) object;
		if (!(this.extension == null || obj.extension == null)) {
			throw null;
		}
		// With both lists present, ArrayList.equals compares them element by element in order.
		if (!(this.unknownFields == null || obj.unknownFields == null)) {
			return this.unknownFields.equals(obj.unknownFields);
		}
		// Reached when either list is null, so the two sets are compared by their serialized bytes
		// instead.
		try {
			byte[] loadBuf = byteArray();
			byte[] loadBuf2 = obj.byteArray();
			return Arrays.equals(loadBuf, loadBuf2);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final int hashCode() {
		try {
			// The 527 offset is added to the hash of the serialized bytes.
			return Arrays.hashCode(byteArray()) + 527;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// writeTo may rethrow checked exceptions undeclared, so callers catch IOException
	private byte[] byteArray() throws IOException {
		// The buffer is sized exactly to getSerializedSize, so writeTo has to fill it precisely.
		byte[] b = new byte[getSerializedSize()];
		writeTo(new ProtoWriter(b, b.length));
		return b;
	}

	public final int getSerializedSize() {
		if (this.extension != null) {
			throw null;
		}
		int size = 0;
		Iterator it = this.unknownFields.iterator();
		while (it.hasNext()) {
			UnknownField el = (UnknownField) it.next();
			// Each entry adds its varint tag length plus its byte count. For example, tag 8 with a
			// 1-byte payload adds 1 + 1 = 2.
			size = (size + (ProtoWriter.computeRawVarint32Size(el.tag) + 0)) + el.bytes.length;
		}
		return size;
	}

	@Override
	public final Object clone() {
		UnknownFieldSet cloned = new UnknownFieldSet();
		try {
			// A null list stays null in the copy. Otherwise the same UnknownField objects are
			// added to the copy's fresh list, so the entries themselves are shared.
			if (this.unknownFields == null) {
				cloned.unknownFields = null;
			} else {
				cloned.unknownFields.addAll(this.unknownFields);
			}
			if (this.extension != null) {
				Object obj;
				if (this.extension instanceof ProtoMessage2) {
					obj = (ProtoMessage2) ((ProtoMessage2) this.extension).clone();
				} else if (this.extension instanceof byte[]) {
					obj = ((byte[]) this.extension).clone();
				} else if (this.extension instanceof byte[][]) {
					// Each row of a byte[][] is cloned separately. The method returns early
					// because extension is already set on the copy.
					byte[][] barray = (byte[][]) this.extension;
					byte[][] clone = new byte[barray.length][];
					cloned.extension = clone;
					int i = 0;
					while (i < barray.length) {
						clone[i] = (byte[]) barray[i].clone();
						i++;
					}
					return cloned;
				} else if (this.extension instanceof boolean[]) {
					obj = ((boolean[]) this.extension).clone();
				} else if (this.extension instanceof int[]) {
					obj = ((int[]) this.extension).clone();
				} else if (this.extension instanceof long[]) {
					obj = ((long[]) this.extension).clone();
				} else if (this.extension instanceof float[]) {
					obj = ((float[]) this.extension).clone();
				} else if (this.extension instanceof double[]) {
					obj = ((double[]) this.extension).clone();
				} else {
					// Each message in the array is cloned. An extension of any other type is not
					// copied, so the clone's extension stays null.
					if (this.extension instanceof ProtoMessage2[]) {
						ProtoMessage2[] messages = (ProtoMessage2[]) this.extension;
						ProtoMessage2[] clonedMessages = new ProtoMessage2[messages.length];
						cloned.extension = clonedMessages;
						int i2 = 0;
						while (i2 < messages.length) {
							clonedMessages[i2] = (ProtoMessage2) messages[i2].clone();
							i2++;
						}
					}
					return cloned;
				}
				cloned.extension = obj;
			}
			return cloned;
		} catch (CloneNotSupportedException e) {
			// A CloneNotSupportedException from a message clone is wrapped in an AssertionError.
			throw new AssertionError(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		// The cast to T is erased, so nothing is checked at run time. The RuntimeException return
		// type lets callers write "throw rethrow(th)".
		throw (T) th;
	}
}
