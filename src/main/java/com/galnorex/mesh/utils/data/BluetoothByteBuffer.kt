/*
 * Collects bytes that arrive in chunks into one growing array until clear empties it.
 */
package com.galnorex.mesh.utils.data

class BluetoothByteBuffer {

    var buffer: ByteArray = byteArrayOf()
    set(value) {field = value}

    public fun append(newBuffer: ByteArray) {
        // Each append allocates a new array. For example, 3 held bytes plus 2 new bytes give 5,
        // with the new bytes at offset 3.
        var tempBuffer = ByteArray(buffer.size + newBuffer.size)

        System.arraycopy(buffer, 0, tempBuffer, 0, buffer.size);
        System.arraycopy(newBuffer, 0, tempBuffer, buffer.size, newBuffer.size);

        this.buffer = tempBuffer

    }

    public fun clear() {
        buffer = byteArrayOf()
    }

}
