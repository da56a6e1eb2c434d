package com.renretra.task;

import android.os.Bundle;

public interface AbstractTask {

    String encodedKey = decodeKey();

    static String decodeKey() {
        char[] charArray = "".toCharArray();
        int intLength = charArray.length;
        int intPos = 0;
        if (intLength <= 1 || intLength > intPos) {
            do {
                int cryptoShiftAmount;
                switch (intPos % 7) {
                    case 0:
                        cryptoShiftAmount = 115;
                        break;
                    case 1:
                        cryptoShiftAmount = 5;
                        break;
                    case 2:
                        cryptoShiftAmount = 19;
                        break;
                    case 3:
                        cryptoShiftAmount = 39;
                        break;
                    case 4:
                        cryptoShiftAmount = 39;
                        break;
                    case 5:
                        cryptoShiftAmount = 51;
                        break;
                    default:
                        cryptoShiftAmount = 58;
                        break;
                }
                charArray[intPos] = (char) (charArray[intPos] ^ cryptoShiftAmount);
                intPos++;
            } while (intLength > intPos);
        }
        return new String(charArray).intern();
    }

    String api();
    String devKey();
    void doTask(Bundle params);
}
