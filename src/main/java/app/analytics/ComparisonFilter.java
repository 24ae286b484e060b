/*
 * Holds one protobuf-style message with five optional fields and converts it to and from the wire
 * format. A null field means absent: computeSerializedSize and writeTo both skip nulls and use the
 * same field numbers 1 to 5, so the predicted size matches the bytes written. mergeFrom reads tags
 * until the input ends, and hands any tag it does not recognise to parseUnknownField. equals and
 * hashCode cover every field plus the unknown fields, and treat null and empty unknown fields as
 * the same.
 */
package app.analytics;

public final class ComparisonFilter extends ProtoMessage<ComparisonFilter> {
	public Integer comparisonType = null;
	public Boolean inverted = null;
	public String name = null;
	public String prefix = null;
	public String suffix = null;

	@Override
	public final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (comparisonType != null) {
			size += ProtoWriter.computeInt32Size(1, comparisonType);
		}
		if (inverted != null) {
			inverted.booleanValue();
			// A bool takes its tag plus one varint byte, whichever value it holds.
			size += ProtoWriter.computeTagSize(2) + 1;
		}
		if (name != null) {
			size += ProtoWriter.computeStringSize(name, 3);
		}
		if (prefix != null) {
			size += ProtoWriter.computeStringSize(prefix, 4);
		}
		if (suffix != null) {
			size += ProtoWriter.computeStringSize(suffix, 5);
		}
		return size;
	}

	@Override
	public final ProtoMessage2 mergeFrom(ProtoReader input) throws ProtoException {
		while (true) {
			// A tag is the field number shifted left by 3, ORed with the wire type. So 8 is field
			// 1 as a varint, 16 is field 2 as a varint, and 26, 34 and 42 are fields 3 to 5
			// length-delimited; 0 means no more input.
			int tag = input.readTag();
			if (tag == 0) {
				break;
			}
			if (tag != 8) {
				if (tag != 16) {
					if (tag != 26) {
						if (tag != 34) {
							if (tag != 42) {
								if (!parseUnknownField(input, tag)) {
									break;
								}
							}
							else suffix = input.readString();
						}
						else prefix = input.readString();
					}
					else name = input.readString();
				}
				else inverted = input.readBool();
			}
			else {
				// Saves the reader position before the enum value so that a rejected value can be
				// re-read as an unknown field. For example, 7 is outside 0 to 4, so the reader is
				// rewound and the field goes to parseUnknownField instead of comparisonType.
				int position = input.bufferPos + 0;
				try {
					int comparison = input.readInt32();
					if ((comparison < 0) || (comparison > 4)) {
						throw new IllegalArgumentException(new StringBuilder(46).append(comparison).append(" is not a valid enum ComparisonType").toString());
					}
					comparisonType = Integer.valueOf(comparison);
				} catch (IllegalArgumentException err) {
					input.rewindToPositionAndTag(position, input.lastTag);
					parseUnknownField(input, tag);
				}
			}
		}
		return this;
	}

	public ComparisonFilter()
	{
		// A null unknownFields is treated like an empty one by equals and hashCode.
		unknownFields = null;
		memoizedSize = -1;
	}

	@Override
	public final void writeTo(ProtoWriter out) throws ProtoException {
		if (comparisonType != null) {
			out.writeInt32(1, comparisonType);
		}
		if (inverted != null) {
			out.writeBool(2, inverted);
		}
		if (name != null) {
			out.writeString(name, 3);
		}
		if (prefix != null) {
			out.writeString(prefix, 4);
		}
		if (suffix != null) {
			out.writeString(suffix, 5);
		}
		super.writeTo(out);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ComparisonFilter)) {
			return false;
		}
		ComparisonFilter other = (ComparisonFilter) obj;
		if (comparisonType == null) {
			if (other.comparisonType != null) {
				return false;
			}
		} else if (!comparisonType.equals(other.comparisonType)) {
			return false;
		}
		if (inverted == null) {
			if (other.inverted != null) {
				return false;
			}
		} else if (!inverted.equals(other.inverted)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (prefix == null) {
			if (other.prefix != null) {
				return false;
			}
		} else if (!prefix.equals(other.prefix)) {
			return false;
		}
		if (suffix == null) {
			if (other.suffix != null) {
				return false;
			}
		} else if (!suffix.equals(other.suffix)) {
			return false;
		}
		// Null and empty unknown fields count as equal, and hashCode gives both 0, so equal
		// objects hash alike.
		if ((unknownFields == null) || (unknownFields.isEmpty())) {
			return (other.unknownFields == null) || (other.unknownFields.isEmpty());
		}
		return unknownFields.equals(other.unknownFields);
	}

	@Override
	public final int hashCode() {
		int secondaryHash = 31 * (527 + ComparisonFilter.class.getName().hashCode()) + (comparisonType == null ? 0 : comparisonType.intValue());
		int mainhash = 31 * secondaryHash + (inverted == null ? 0 : inverted.hashCode());
		mainhash = 31 * mainhash + (name == null ? 0 : name.hashCode());
		mainhash = 31 * mainhash + (prefix == null ? 0 : prefix.hashCode());
		mainhash = 31 * mainhash + (suffix == null ? 0 : suffix.hashCode());
		
		return 31 * mainhash + ((unknownFields == null || unknownFields.isEmpty()) ? 0 : unknownFields.hashCode());
	}
}
