/*
 * Describes a condition message whose first two fields are nested messages, an Operand and a
 * ComparisonFilter, followed by a bool and a string. Sizing, writing, reading, equals and hashCode
 * follow the same pattern as ComparisonFilter. Null means absent, fields 1 to 4 are handled in
 * number order, and unrecognised tags go to parseUnknownField.
 */
package app.analytics;

public final class Condition extends ProtoMessage<Condition> {
	public static volatile Condition[] EMPTY_ARRAY;
	public Operand leftOperand = null; 
	public ComparisonFilter rightOperand = null;  
	public Boolean negated = null; 
	public String pattern = null; 

	public Condition()
	{
		unknownFields = null;
		memoizedSize = -1;
	}

	@Override
	public final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (leftOperand != null) {
			// Nested messages are sized with computeMessageSize under their field number, and
			// writeTo uses writeMessage with the same number.
			size += ProtoWriter.computeMessageSize(1, leftOperand);
		}
		if (rightOperand != null) {
			size += ProtoWriter.computeMessageSize(2, rightOperand);
		}
		if (negated != null) {
			negated.booleanValue();
			size += ProtoWriter.computeTagSize(3) + 1;
		}
		if (pattern != null) {
			size += ProtoWriter.computeStringSize(pattern, 4);
		}
		return size;
	}

	@Override
	public final ProtoMessage2 mergeFrom(ProtoReader in) throws ProtoException {
		while (true) {
			// 10 and 18 are fields 1 and 2 as length-delimited messages, 24 is field 3 as a varint
			// and 34 is field 4 as a string.
			int tag = in.readTag();
			if (tag == 0) {
				break;
			}
			if (tag == 10) {
				// An existing operand object is reused, so a repeated field 1 in the input is read
				// into the same object instead of a fresh one; only the first occurrence
				// allocates.
				if (leftOperand == null) {
					leftOperand = new Operand();
				}
				in.readMessage(leftOperand);
			} else if (tag == 18) {
				if (rightOperand == null) {
					rightOperand = new ComparisonFilter();
				}
				in.readMessage(rightOperand);
			} else if (tag == 24) {
				negated = in.readBool();
			} else if (tag == 34) {
				pattern = in.readString();
			} else if (!parseUnknownField(in, tag)) {
				break;
			}
		}
		return this;
	}

	@Override
	public final void writeTo(ProtoWriter out) throws ProtoException {
		if (leftOperand != null) {
			out.writeMessage(1, leftOperand);
		}
		if (rightOperand != null) {
			out.writeMessage(2, rightOperand);
		}
		if (negated != null) {
			out.writeBool(3, negated);
		}
		if (pattern != null) {
			out.writeString(pattern, 4);
		}
		super.writeTo(out);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Condition)) {
			return false;
		}
		Condition other = (Condition) obj;
		if (leftOperand == null) {
			if (other.leftOperand != null) {
				return false;
			}
		} else if (!leftOperand.equals(other.leftOperand)) {
			return false;
		}
		if (rightOperand == null) {
			if (other.rightOperand != null) {
				return false;
			}
		} else if (!rightOperand.equals(other.rightOperand)) {
			return false;
		}
		if (negated == null) {
			if (other.negated != null) {
				return false;
			}
		} else if (!negated.equals(other.negated)) {
			return false;
		}
		if (pattern == null) {
			if (other.pattern != null) {
				return false;
			}
		} else if (!pattern.equals(other.pattern)) {
			return false;
		}
		// Null and empty unknown fields compare equal, matching the 0 that hashCode uses for both.
		if ((unknownFields == null) || (unknownFields.isEmpty())) {
			return (other.unknownFields == null) || (other.unknownFields.isEmpty());
		}
		return unknownFields.equals(other.unknownFields);
	}

	@Override
	public final int hashCode() {
		int hash = 31 * (527 + Condition.class.getName().hashCode()) + (leftOperand == null ? 0 : leftOperand.hashCode());
		hash = 31 * hash + (rightOperand == null ? 0 : rightOperand.hashCode());
		// Folds negated and pattern into one expression; the result equals two separate 31 * hash
		// + value steps.
		hash = 31 * (31 * hash + (negated == null ? 0 : negated.hashCode())) + (pattern == null ? 0 : pattern.hashCode());

		return 31 * hash + ((unknownFields == null) || (unknownFields.isEmpty()) ? 0 : unknownFields.hashCode());
	}
}
