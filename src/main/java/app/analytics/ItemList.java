/*
 * A protocol-buffer-style message holding a repeated Item field under field number 1. Sizing and
 * writing walk the items array and skip null entries; equality and hashing compare the array and
 * fold in the unknown fields kept by the base class. Parsing grows the array by one new array per
 * run of entries. New instances start with one shared empty array, so an empty list allocates no
 * array of its own.
 */
package app.analytics;

import common.Utils;

public final class ItemList extends ProtoMessage<ItemList> {
    public Item[] items;

    public ItemList() {
        // The shared empty array is created once, under the common lock
        if (Item.EMPTY_ITEMS == null) {
            synchronized (ArrayUtils.LOCK) {
                if (Item.EMPTY_ITEMS == null) {
                    Item.EMPTY_ITEMS = new Item[0];
                }
            }
        }
        // Every fresh ItemList points at the same zero-length array; mergeFrom replaces the array
        // with a new one rather than writing into it.
        this.items = Item.EMPTY_ITEMS;
        this.unknownFields = null;
        this.memoizedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        Item[] itemArr = this.items;
        if (itemArr != null && itemArr.length > 0) {
            int i = 0;
            while (true) {
                Item[] itemArr2 = this.items;
                if (i >= itemArr2.length) {
                    break;
                }
                Item element = itemArr2[i];
                if (element != null) {
                    size += ProtoWriter.computeMessageSize(1, element);
                }
                i++;
            }
        }
        return size;
    }

    @Override
    public final ProtoMessage2 mergeFrom(ProtoReader reader) throws ProtoException {
        while (true) {
            int tag = reader.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 with the length-delimited wire type, that is (1 << 3) | 2.
            if (tag != 10) {
                // Any other tag is skipped through the base class, and a false result ends parsing
                // early.
                if (!parseUnknownField(reader, tag)) {
                    return this;
                }
                continue;
            }
            // The returned count is the number of new entries; with 2 existing items and a count
            // of 3, the array grows to 5 and slots 2 to 4 are filled.
            int i = Utils.repeatedFieldArrayLength(reader, 10);
            Item[] items = this.items;
            int length = items == null ? 0 : items.length;
            int newLength = i + length;
            Item[] newArray = new Item[newLength];
            if (length != 0) {
                System.arraycopy(items, 0, newArray, 0, length);
            }
            int i2 = length;
            // Each entry but the last is followed by reading the next tag, which is taken to be
            // another tag 10; the last entry is read after the loop, so the tag after it is left
            // for the outer readTag.
            for (; i2 < newLength - 1; i2++) {
                newArray[i2] = new Item();
                reader.readMessage(newArray[i2]);
                reader.readTag();
            }
            newArray[i2] = new Item();
            reader.readMessage(newArray[i2]);
            this.items = newArray;
        }
    }

    @Override
    public final void writeTo(ProtoWriter output) throws ProtoException {
        Item[] itemArr = this.items;
        if (itemArr != null && itemArr.length > 0) {
            int i = 0;
            while (true) {
                Item[] itemArr2 = this.items;
                if (i >= itemArr2.length) {
                    break;
                }
                Item element = itemArr2[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemList)) {
            return false;
        }
        ItemList other = (ItemList) obj;
        // Absent and empty unknown fields count as equal, matching hashCode, which maps both to 0.
        if (!ArrayUtils.arrayEquals(this.items, other.items)) {
            return false;
        }
        LazyField lazyField = this.unknownFields;
        if (lazyField == null || lazyField.isEmpty()) {
            LazyField lazyField2 = other.unknownFields;
            return lazyField2 == null || lazyField2.isEmpty();
        }
        return this.unknownFields.equals(other.unknownFields);
    }

    @Override
    public final int hashCode() {
        // Seeding with the class name's hash keeps different message types with equal contents
        // from hashing alike.
        int result = ((ItemList.class.getName().hashCode() + 527) * 31) + ArrayUtils.arrayHashCode(this.items);
        return (result * 31) + ((this.unknownFields == null || this.unknownFields.isEmpty()) ? 0 : this.unknownFields.hashCode());
    }
}
