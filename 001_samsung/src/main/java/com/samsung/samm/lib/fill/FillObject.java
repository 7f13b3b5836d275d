/*
 * Converts a fill object's fill point and optional image id to and from a byte record after the
 * shared object header. toBytes calls prepare first, so every record it writes carries the image
 * id; readData sets the flag only when the stored length leaves bytes after the point, and getSize
 * counts them.
 */
package com.samsung.samm.lib.fill;

import android.graphics.PointF;
import android.util.Log;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectFilling;

public class FillObject extends ObjectBase {
    // Bit 1: an image id follows the fill point in the serialized data
    private int flags;

    public FillObject() {
        this.flags = 0;
        setParent((ObjectBase) null);
        objectType = 4;
    }

    public FillObject(ObjectBase obj, SObject sobj) {
        this.flags = 0;
        setParent(obj);
        objectType = 4;
        this.sammObject = sobj;
    }

    @Override
    protected void prepare() {
        super.prepare();
        this.flags |= 1;
    }

    @Override
    public int getSize() {
        // Four bytes of length plus two shorts for x and y; the image id adds four, so a prepared
        // object is 12.
        int sz = 8;
        if ((this.flags & 1) != 0) {
            sz = 8 + 4;
        }
        return sz;
    }

    @Override
    public int readData(byte[] data, int offset) {
        int objSize = readHeader(data, offset);
        // A header read that does not match the header size is passed back unchanged.
        if (objSize != getHeaderSize()) {
            return objSize;
        }
        int pos = offset + objSize;
        int[] val = new int[1];
        SObjectFilling sObject = (SObjectFilling) this.sammObject;
        pos = ByteReader.readInt(data, pos, val);
        objSize = val[0];
        // A zero length means no body, so only the length field is consumed.
        if (objSize == 0) {
            return pos - offset;
        }
        if (objSize < 0) {
            Log.e("SAMMLibraryCore", "SAMM Object Data is Invalid");
            return -1;
        }
        int end = pos + objSize;
        PointF point = new PointF();
        pos = ByteReader.readShort(data, pos, val);
        // The cast reads the low 16 bits as signed, so negative coordinates survive.
        point.x = (float) ((short) val[0]);
        pos = ByteReader.readShort(data, pos, val);
        point.y = (float) ((short) val[0]);
        sObject.setFillPoint(point);
        this.flags = 0;
        // Bytes left before the stored end mean an image id follows the point.
        if (pos < end) {
            pos = ByteReader.readInt(data, pos, val);
            sObject.putTempData("SAMM___LIBRARY___IMAGE___ID___KEY", val[0]);
            this.flags |= 1;
        }
        return pos - offset;
    }

    @Override
    public byte[] toBytes(int xOff, int yOff) {
        prepare();
        byte[] result = new byte[getTotalSize()];
        int offset = writeHeader(result, 0, xOff, yOff);
        if (offset != getHeaderSize()) {
            return null;
        }
        SObjectFilling sObject = (SObjectFilling) this.sammObject;
        // The length excludes its own four bytes: 12 minus 4 gives 8, covering x, y and the image
        // id.
        offset = ByteReader.writeInt(result, offset, getSize() - 4);
        PointF point = sObject.getFillPoint();
        if (point == null) {
            return null;
        }
        offset = ByteReader.writeShort(result, offset, ((int) point.x) + xOff);
        offset = ByteReader.writeShort(result, offset, ((int) point.y) + yOff);
        // -1 is written when no image id is stored.
        offset = ByteReader.writeInt(result, offset, sObject.getTempIntData("SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY", -1));
        return result;
    }
}
