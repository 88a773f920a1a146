package com.syveza.core.util;

/**
 * One list-model element in a list delta. Types: 0 unchanged, 1 added, 2 updated, 3 deleted.
 */
public class UpdatePacket {
    public static final UpdatePacket EMPTY = new UpdatePacket(-1, 0, null);

    protected int id;
    protected int type;
    protected Object data;

    public UpdatePacket(int id, int type, Object data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    /** Packets are equal when their data are: ids differ between the compared lists. */
    public boolean equals(Object obj) {
        if (!(obj instanceof UpdatePacket))
            return false;
        Object other = ((UpdatePacket)obj).data;
        return data == null ? other == null : data.equals(other);
    }

    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }

    public String toString() {
        return "UpdatePacket[id=" + id + ", type=" + type + ", data=" + data + "]";
    }
}
