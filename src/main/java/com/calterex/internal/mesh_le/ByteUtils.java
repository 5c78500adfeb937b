package com.calterex.internal.mesh_le;

import java.util.ArrayList;
import java.util.List;

/**
 * ByteUtils defines a set of handy utilities for reading and writing arrays
 * of bytes and pulling values from those bytes. The methods are divided
 * into reading functions and writers.
 */
public final class ByteUtils
{
	
    /**
     * Reads a set of bytes from the array and translates them into an unsigned integer.
     * If {@code reverseBytes} is true the low value is stored first.
     * 
     * @param b The array from which the bytes are read from.
     * @param offset The offset in the array to begin.
     * @param length The length of the integer in bytes.
     * @param reverseBytes Read the bytes in reverse order.
     * @return The integer combined from the bytes.
     */
    static public int readInt(byte[] b, int offset, int length, boolean reverseBytes)
    {
        if ((length < 0) | (length > 4))
        {
           throw new IndexOutOfBoundsException ("Length must be between 0 and 4");
        }
        
        int shift = (length - 1) * 8;
        int val = 0;

        if (reverseBytes == true)
        {
           for (int i = (length + offset) - 1; i >= offset; i--)
           {
              val = val | ((b[i] & 0xFF) << shift);
              shift = shift - 8;
           }
        }
        else
        {
            for (int i = offset; i < (offset + length); i++)
            {
               val = val | ((b[i] & 0xFF) << shift);
               shift = shift - 8;
            }
        }

        return val;
    }

    /**
     * Reads a set of bytes from the array and translates them into an unsigned long.
     * If {@code reverseBytes} is true the low value is stored first.
     * 
     * @param b The array from which the bytes are read from.
     * @param offset The offset in the array to begin.
     * @param length The length of the integer in bytes.
     * @param reverseBytes Read the bytes in reverse order.
     * @return The integer combined from the bytes.
     */
    static public long readLong(byte[] b, int offset, int length, boolean reverseBytes)
    {
        if ((length > 8) | (length < 0))
        {
           throw new IndexOutOfBoundsException ("Length must be between 0 and 8");
        }
        
        int shift = (length - 1) * 8;
        long val = 0;

        if (reverseBytes == true)
        {
           for (int i = (length + offset) - 1; i >= offset; i--)
           {
              val = val | ((b[i] & 0xFFL) << shift);
              shift = shift - 8;
           }
        }
        else
        {
            for (int i = offset; i < (offset + length); i++)
            {
               val = val | ((b[i] & 0xFFL) << shift);
               shift = shift - 8;
            }
        }

        return val;
    }

    /**
     * Copies a set of bytes from a byte array and optionally reverses the copied bytes. 
     * Return a new array that is a copy of the original.
     * 
     * @param b The byte array to copy.
     * @param index The start position of bytes to copy.
     * @param length The length of the array that will be copied.
     * @param reverse if {@code true} then the array is reversed after the copy.
     * @return The copied bytes.
     */
    static public byte[] copyBytes(byte[] b, int index, int length, boolean reverse)
    {
        byte[] newBytes = new byte[length];

        System.arraycopy(b, index, newBytes, 0, length);
        if (reverse)
        {
            reverse(newBytes);
        }

        return newBytes;
    }

    /**
     * Writes a set of bytes to the array based on a long integer value.
     * If {@code reverseBytes} is true the low value is stored first.
     * 
     * @param longData The long that will be converted into bytes.
     * @param array The array to store the bytes in.
     * @param offset The offset in the array to begin.
     * @param length The length of the integer in bytes.
     * @param reverseBytes Reverse the order of the bytes before writing them to the array.
     */
    static public void writeLong(long longData, byte[] array, int offset, int length, boolean reverseBytes)
    {
        int shift = 0;

        if ((length < 0) | (length > 8))
        {
           throw new IndexOutOfBoundsException ("Length must be between 0 and 8");
        }

        if (reverseBytes == true)
        {
           for (int i = (length - 1), j = 0; i >= 0; i--, j++)
           {
              array[j + offset] = (byte)((longData & (0xFFL << shift)) >> shift);
              shift += 8;
           }
        }
        else
        {
            shift = (length - 1) * 8;
            for (int i = 0; i < length; i++)
            {

                array[i + offset] = (byte)((longData & (0xFFL << shift)) >> shift);
                shift -= 8;
            }
        }
   }

    /**
     * Writes a set of bytes to the array based on an integer value.
     * If {@code reverseBytes} is true the low value is stored first.
     * 
     * @param intData The integer that will be converted into bytes.
     * @param array The array to store the bytes in.
     * @param offset The offset in the array to begin.
     * @param length The length of the integer in bytes.
     * @param reverseBytes Reverse the order of the bytes before writing them to the array.
     */
    static public void writeInt(int intData, byte[] array, int offset, int length, boolean reverseBytes)
    {
        int shift = 0;

        if ((length < 0) | (length > 4))
        {
           throw new IndexOutOfBoundsException ("Length must be between 0 and 4");
        }

        if (reverseBytes == true)
        {
           for (int i = (length - 1), j = 0; i >= 0; i--, j++)
           {
              array[j + offset] = (byte)((intData & (255 << shift)) >> shift);
              shift += 8;
            }
        }
        else
        {
           shift = (length - 1) * 8;
           for (int i = 0; i < length; i++)
           {

              array[i + offset] = (byte) ((intData & (255 << shift)) >> shift);
              shift -= 8;
           }
        }
   }

    /**
     * Copies the contents of on array into an existing array.  This copy will completely overwrite
     * the existing array at the given offset.  If needed, then a copy can be reversed.
     *
     * @param src The byte array to copy.
     * @param srcOffset The start position of bytes to copy.
     * @param dst The destination array for the copy.
     * @param dstOffset The offset in the destination array to begin the copy.
     * @param length The legnth of the data to copy between the arrays.  This value cannot exceed the 
     *        length of {@code src} or {@code dst}.
     * @param reverse If {@code true}, then the order of the {@code src} byte array is reversed in the 
     *        copy operation.
     */
    static public void copyInto(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length, boolean reverse)
    {
        if (reverse)
        {
            for (int i = srcOffset + length - 1, j = dstOffset; j < dstOffset + length; i--, j++)
            {
               dst[j] = src[i];
            }
        }
        else
        {
            System.arraycopy(src, srcOffset, dst, dstOffset, length);
        }
    }

    /**
     * Reverses the contents of the passed in array in place.
     * <p>
     * If there are {@code a[0...size-1]} elements in the array, the order in this     
     * array afterwards will be {@code a[size-1...0]}.
     * </p>
     * 
     * @param array The array to reverse; if null nothing happens.
     */
    static public void reverse(byte[] array)
    {
        if(null == array)
        {
            return;
        }
		
        int i = 0;
        int j = array.length - 1;
        byte tmp;

        while (j > i) 
        {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }
    
    static byte[] reversed(byte[] bin) {
        byte[] rev = new byte[bin.length];
        for (int i=0; i<bin.length; i++) rev[i] = bin[bin.length-i-1];
        return rev;
    }
	
    /**
     * Produces a string of hexadecimal characters from a byte array. Each byte is separated by
     * whitespace.  All characters are displayed in lower case.
     * 
     * @param array The array of bytes to convert.
     * @return The textual representation of the byte array in hexadecimal form.
     */
    static public String toHexString(byte[] array)
    {
        String hex = new String();
    	
        if (array == null)
        {
            hex = "null";
        }
        else
        {
            for (byte b : array)
            {
                hex += String.format("%02x ", b);
            }
        }
    	
        return hex;
    }
    
    /**
     * Converts a list of {@code Integer} values into a byte array.
     * 
     * @param intCharArrayList The integer list to convert.
     * @return The byte array from the list.
     */
    static public byte[] toByteArray(List<Integer> intCharArrayList)
    {
        final byte[] passwordBytes = new byte[intCharArrayList.size()];

        for (int index = 0; index < intCharArrayList.size(); index++)
        {
            passwordBytes[index] = (byte)(intCharArrayList.get(index) & 0xFF);
        }
        
        return passwordBytes;
    }

    /**
     * Converts a byte array into a list of {@code Integer} values.
     * 
     * @param intCharArray  The byte array to convert.
     * @return The list of bytes from the original array.
     */
    static public List<Integer> toIntegerList(byte[] intCharArray)
    {
        final List<Integer> list = new ArrayList<>();
        
        for (byte b : intCharArray)
        {
            list.add(0x00FF & b);
        }
        
        return list;
    }

    static long combineToLong(int msd, int lsd)
    {
        return ((((long)msd) << 32) & 0xFFFFFFFF00000000L) | (lsd & 0xffffffffL);
    }
}
