/*
 * Builds and parses a byte message with a length header, where each field fills a slot rounded up
 * to the word size: 8 bytes when the device lists a 64-bit ABI, otherwise 4. Writers append fields
 * after the header word and rewrite the header with the used length after each write. Readers
 * start at that length and take fields back toward the header, so fields come out in the reverse
 * of their written order.
 */
package app.ipc;

import android.os.Build;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AlignedParcel {
   public final int capacity;

   /**
    * Slot size, 8 or 4; the header and every field take a multiple of it.
    */
   public final int alignment;

   /**
    * Byte cursor that includes the header: the end of written data when writing, the start of the
    * unread tail when reading.
    */
   public int position;

   public final ByteOrder byteOrder;

   public ByteBuffer buffer = null;

   // Stores the current write position at offset 0 as the message length.
   public void writeSizeHeader() {
      // An int header fills a 4-byte slot and a long header fills an 8-byte one; neither
      // constructor sets any other alignment.
      switch (this.alignment) {
         case 4:
            this.buffer.putInt(0, this.position);
            break;
         case 8:
            this.buffer.putLong(0, this.position);
            break;
         default:
            throw new IllegalArgumentException("Invalid alignment:" + this.alignment);
      }
   }

   public void checkReadable() {
      // The first slot is the header, so a cursor at or below it leaves no field to read.
      if (this.position <= this.alignment) {
         throw new BufferUnderflowException();
      }
   }

   public void ensureCapacity(int required) {
      if (this.buffer.remaining() < required) {
         int oldPosition = this.buffer.position();
         int oldCapacity = this.buffer.capacity();
         // Grows by at least 10240 bytes, copies the old array and then restores the write
         // position, because put leaves the new buffer at the old capacity. array() needs a
         // writable heap buffer, so this works only on a parcel from the no-argument constructor.
         ByteBuffer newByteBuffer = ByteBuffer.allocate(
                 oldCapacity + Math.max(required, this.capacity)
         );
         newByteBuffer.order(this.byteOrder);
         newByteBuffer.put(this.buffer.array());
         this.buffer = newByteBuffer;

         ((Buffer) this.buffer).position(oldPosition);

      }
   }

   /**
    * Rounds up to a multiple of alignment: with alignment 8, a length of 5 gives 8, 8 stays 8 and
    * 12 gives 16.
    */
   public int alignedLength(int length) {
      int modulo = length % this.alignment;
      if (modulo == 0) {
         return length;
      } else {
         int gap = this.alignment - modulo;
         return length + gap;
      }
   }

   public AlignedParcel() {
      this.alignment = (Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4;
      this.capacity = 10240;
      this.byteOrder = ByteOrder.LITTLE_ENDIAN;
      this.buffer = ByteBuffer.allocate(this.capacity);
      this.buffer.order(this.byteOrder);
      // The cursor starts after the header slot, and the header first records that length.
      this.position = this.alignment;
      this.writeSizeHeader();
      ((Buffer) this.buffer).position(this.position);
   }

   public AlignedParcel(byte[] data, int length) {
      this.alignment = (Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4;
      this.capacity = 10240;
      this.byteOrder = ByteOrder.LITTLE_ENDIAN;

      this.buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
      this.buffer.order(this.byteOrder);
      this.position = length;
      ((Buffer) this.buffer).position(this.position);
   }

   // Values are read backwards from the end of the written data.
   public String readString() {
      String result = null;
      // The length slot is read first because writeString puts it after the bytes. With alignment
      // 8, "abc" makes a 24-byte message: readInt at 16 gives 4, and the cursor drops to 8, where
      // "abc" and its NUL lie.
      int size = this.readInt();
      this.checkReadable();
      if (size < 0 || size > this.position) {
         throw new BufferUnderflowException();
      }
      int elementPosition = this.position -= this.alignedLength(size);
      byte[] arr = new byte[size];
      ((Buffer) this.buffer).position(elementPosition);
      this.buffer.get(arr);
      ((Buffer) this.buffer).position(this.position);
      // The stored size counts the NUL, which is dropped; a size of 0 yields null, not an empty
      // string.
      if (size > 0) {
         size -= 1;
         result = new String(arr, 0, size);
      }

      return result;
   }

   public boolean readBoolean() {
      this.checkReadable();
      int elementPosition = this.position -= this.alignedLength(1);
      byte value = this.buffer.get(elementPosition);
      ((Buffer) this.buffer).position(this.position);
      // Only a byte of exactly 1 counts as true.
      return value == 1;
   }

   public int readInt() {
      this.checkReadable();
      int elementPosition = this.position -= this.alignedLength(4);
      int value = this.buffer.getInt(elementPosition);
      ((Buffer) this.buffer).position(this.position);
      return value;
   }

   public void readShort() {
      this.checkReadable();
      int elementPosition = this.position -= this.alignedLength(2);
      // The value is discarded; the call only skips one aligned slot.
      this.buffer.getShort(elementPosition);
      ((Buffer) this.buffer).position(this.position);
   }

   public void writeString(String str) {
      byte[] bytes = str.getBytes();
      byte[] nullCharArray = (new String("\0")).getBytes();
      ByteBuffer bb = ByteBuffer.allocate(bytes.length + nullCharArray.length);
      bb.put(bytes);
      bb.put(nullCharArray);
      byte[] arr = bb.array();
      int size = arr.length;
      int alignedSize = this.alignedLength(size);
      this.ensureCapacity(alignedSize);
      this.buffer.put(arr);
      int gap = alignedSize - size;
      for(int i = 0; i < gap; ++i) {
         this.buffer.put((byte)0);
      }

      this.position += alignedSize;
      this.writeSizeHeader();
      // The size, NUL included, goes after the bytes so that a backward reader meets it first.
      this.writeInt(arr.length);
   }

   public void writeInt(int value) {
      int alignedSize = this.alignedLength(4);
      int bytesCount = 4;
      this.ensureCapacity(alignedSize);
      this.buffer.putInt(value);
      int gap = alignedSize - bytesCount;
      for(int i = 0; i < gap; ++i) {
         this.buffer.put((byte)0);
      }

      this.position += alignedSize;
      this.writeSizeHeader();
   }
}
