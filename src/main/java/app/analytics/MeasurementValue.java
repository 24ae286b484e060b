/*
 * A protobuf-style message with six optional fields: event time, name, origin, and a long, float
 * or double value. A null field means absent and is neither counted nor written.
 * computeSerializedSize, writeTo and mergeFrom agree on field numbers 1 to 6 and their wire types.
 * Fields the reader does not recognize go through the base class's parseUnknownField, and
 * super.writeTo writes them out again after the known fields. equals and hashCode compare all six
 * fields, and they treat null and empty unknownFields as the same.
 */
package app.analytics;

public final class MeasurementValue extends ProtoMessage<MeasurementValue> {
	public static volatile MeasurementValue[] instances;

	public Long eventTime = null;
	public String name = null;
	public String origin = null;
	public Long longValue = null;
	public Float floatValue = null;
	public Double doubleValue = null;

	public MeasurementValue() {
		unknownFields = null;
		memoizedSize = -1;
	}

	@Override
	public final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.eventTime != null) {
			// The int64 helpers take the field number first, while the string helpers take the
			// value first.
			size += ProtoWriter.computeInt64Size(1, this.eventTime.longValue());
		}
		if (this.name != null) {
			size += ProtoWriter.computeStringSize(this.name, 2);
		}
		if (this.origin != null) {
			size += ProtoWriter.computeStringSize(this.origin, 3);
		}
		if (this.longValue != null) {
			size += ProtoWriter.computeInt64Size(4, this.longValue.longValue());
		}
		if (this.floatValue != null) {
			// The value is unboxed but the result is unused. A float always costs its tag plus 4
			// fixed bytes, whatever its value.
			this.floatValue.floatValue();
			size += ProtoWriter.computeTagSize(5) + 4;
		}
		if (this.doubleValue != null) {
			this.doubleValue.doubleValue();
			// A double always costs its tag plus 8 fixed bytes.
			size += ProtoWriter.computeTagSize(6) + 8;
		}
		return size;
	}

	@Override
	public final ProtoMessage2 mergeFrom(ProtoReader proto) throws ProtoException {
		while (true) {
			int tag = proto.readTag();
			// A tag of 0 means the input is exhausted, so the partly filled message is returned.
			if (tag == 0) {
				return this;
			}
			// Each tag is the field number shifted left by 3, plus the wire type. For example, 8 =
			// (1<<3)|0 is a varint and 18 = (2<<3)|2 is length-delimited.
			if (tag == 8) {
				this.eventTime = proto.readInt64();
			} else if (tag == 18) {
				this.name = proto.readString();
			} else if (tag == 26) {
				this.origin = proto.readString();
			} else if (tag == 32) {
				this.longValue = proto.readInt64();
			} else if (tag != 45) {
				if (tag != 49) {
					// A false result stops parsing and keeps whatever was read so far.
					if (!parseUnknownField(proto, tag)) {
						return this;
					}
				} else {
					// The 64 raw little-endian bits are reinterpreted as a double without any
					// numeric conversion.
					this.doubleValue = Double.longBitsToDouble(proto.readRawLittleEndian64());
				}
			} else {
				this.floatValue = Float.intBitsToFloat(proto.readRawLittleEndian32());
			}
		}
	}

	@Override
	public final void writeTo(ProtoWriter proto) throws ProtoException {
		if (this.eventTime != null) {
			proto.writeInt64(1, this.eventTime.longValue());
		}
		if (this.name != null) {
			proto.writeString(this.name, 2);
		}
		if (this.origin != null) {
			proto.writeString(this.origin, 3);
		}
		if (this.longValue != null) {
			proto.writeInt64(4, this.longValue.longValue());
		}
		if (this.floatValue != null) {
			proto.writeFloat(5, this.floatValue.floatValue());
		}
		if (this.doubleValue != null) {
			proto.writeDouble(this.doubleValue.doubleValue(), 6);
		}
		// Unknown fields are written last, after all known fields, so a parsed message keeps them
		// on a round trip.
		super.writeTo(proto);
	}

	@Override
	public final boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof MeasurementValue)) {
			return false;
		}
		MeasurementValue o = (MeasurementValue) object;
		if (this.eventTime == null) {
			if (o.eventTime != null) {
				return false;
			}
		} else if (!this.eventTime.equals(o.eventTime)) {
			return false;
		}
		if (this.name == null) {
			if (o.name != null) {
				return false;
			}
		} else if (!this.name.equals(o.name)) {
			return false;
		}
		if (this.origin == null) {
			if (o.origin != null) {
				return false;
			}
		} else if (!this.origin.equals(o.origin)) {
			return false;
		}
		if (this.longValue == null) {
			if (o.longValue != null) {
				return false;
			}
		} else if (!this.longValue.equals(o.longValue)) {
			return false;
		}
		if (this.floatValue == null) {
			if (o.floatValue != null) {
				return false;
			}
		} else if (!this.floatValue.equals(o.floatValue)) {
			return false;
		}
		if (this.doubleValue == null) {
			if (o.doubleValue != null) {
				return false;
			}
		} else if (!this.doubleValue.equals(o.doubleValue)) {
			return false;
		}
		// A null and an empty unknownFields count as equal here.
		if (this.unknownFields != null && !this.unknownFields.isEmpty()) {
			return this.unknownFields.equals(o.unknownFields);
		}
		return o.unknownFields == null || o.unknownFields.isEmpty();
	}

	@Override
	public final int hashCode() {
		int hashCode;
		int i = 0;
		// The hash starts from the class name. 527 is 17*31, and each field then multiplies the
		// running value by 31 and adds its own hash, or 0 when the field is null.
		int hashCode2 = (((MeasurementValue.class.getName().hashCode() + 527) * 31)
				+ (this.eventTime == null ? 0 : this.eventTime.hashCode())) * 31;
		if (this.name == null) {
			hashCode = 0;
		} else {
			hashCode = this.name.hashCode();
		}
		// hashCode and hashCode2 swap roles each step, one holding the running total and the other
		// the next field's hash.
		hashCode = (hashCode2 + hashCode) * 31;
		if (this.origin == null) {
			hashCode2 = 0;
		} else {
			hashCode2 = this.origin.hashCode();
		}
		hashCode2 = (hashCode2 + hashCode) * 31;
		if (this.longValue == null) {
			hashCode = 0;
		} else {
			hashCode = this.longValue.hashCode();
		}
		hashCode = (hashCode2 + hashCode) * 31;
		if (this.floatValue == null) {
			hashCode2 = 0;
		} else {
			hashCode2 = this.floatValue.hashCode();
		}
		hashCode2 = (hashCode + hashCode2) * 31;
		if (this.doubleValue == null) {
			hashCode = 0;
		} else {
			hashCode = this.doubleValue.hashCode();
		}
		hashCode2 = (hashCode2 + hashCode) * 31;
		// Matches equals: null or empty unknown fields add 0, so objects that are equal hash the
		// same.
		if (this.unknownFields != null && !this.unknownFields.isEmpty()) {
			i = this.unknownFields.hashCode();
		}
		return hashCode2 + i;
	}
}
