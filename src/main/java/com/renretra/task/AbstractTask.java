/*
 * Declares the contract each task implements: api() and devKey() return strings, and
 * doTask(Bundle) runs the task's work with the given parameters. The interface also holds one
 * string constant that is decoded once, when the interface is initialised.
 */
package com.renretra.task;

import android.os.Bundle;

public interface AbstractTask {

    String encodedKey = decodeKey();

    /**
     * Builds the constant by XORing each character with a key picked by its position modulo 7,
     * then interns the result so equal strings share one instance.
     */
    static String decodeKey() {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int position = 0;
        if (length <= 1 || length > position) {
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 19;
                        break;
                    case 3:
                        key = 39;
                        break;
                    case 4:
                        key = 39;
                        break;
                    case 5:
                        key = 51;
                        break;
                    default:
                        key = 58;
                        break;
                }
                charArray[position] = (char) (charArray[position] ^ key);
                position++;
            } while (length > position);
        }
        return new String(charArray).intern();
    }

    String api();
    String devKey();
    void doTask(Bundle params);
}
