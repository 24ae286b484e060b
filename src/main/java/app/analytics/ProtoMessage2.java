/*
 * Base for protobuf-style messages. Subclasses read their fields in mergeFrom and report their
 * encoded size, which getSerializedSize stores in memoizedSize. Copies come from Object.clone.
 * toString prints the fields through a shared printer and returns an error string if reflection
 * fails.
 */
package app.analytics;

import java.lang.reflect.InvocationTargetException;
import common.CommonUtils;

public abstract class ProtoMessage2 {
    /**
     * -1 means no size has been computed yet; volatile makes a stored size visible to other
     * threads.
     */
    public volatile int memoizedSize = -1;

    public abstract ProtoMessage2 mergeFrom(ProtoReader protoReader) throws ProtoException;

    public int computeSerializedSize() {
        return 0;
    }

    /**
     * Object.clone throws CloneNotSupportedException unless the concrete subclass implements
     * Cloneable.
     */
    public ProtoMessage2 copy() throws CloneNotSupportedException {
        return (ProtoMessage2) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Recomputes on every call instead of reusing the memoized value, then records it.
     */
    public final int getSerializedSize() {
        this.memoizedSize = computeSerializedSize();
        return this.memoizedSize;
    }

    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        String str;
        try {
            CommonUtils.printProto((String) null, this, new StringBuffer(), stringBuffer);
            return stringBuffer.toString();
        } catch (IllegalAccessException e) {
            str = String.valueOf(e.getMessage());
            if (str.length() != 0) {
                return "Error printing proto: ".concat(str);
            }
            return new String("Error printing proto: ");
        } catch (InvocationTargetException e2) {
            str = String.valueOf(e2.getMessage());
            if (str.length() != 0) {
                return "Error printing proto: ".concat(str);
            }
            return new String("Error printing proto: ");
        }
    }
}
