/*
 * Sends a one-time identification request by merging the instance's uuid and instance JSON,
 * encrypting the bytes with the developer key and posting them at high priority. The id-state
 * preference flag controls the work. While not halted, doTask returns early if the flag is set.
 * onResponse sets the flag on HTTP 200 or a usable reply, and onError or a failed reply clears it
 * so a later run sends again. A decrypted JSON reply also supplies three boolean options that are
 * stored in preferences.
 */
package com.renretra.task;

import android.content.Context;
import android.os.Bundle;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.renretra.core.RenreTra;
import com.renretra.core.RenreTraInstance;
import com.renretra.core.RenreTraPrefManager;
import com.renretra.core.CipherUtil;
import com.renretra.core.Logger;
import com.renretra.util.DataUtil;

import okhttp3.Response;

import org.json.JSONObject;

final class IdentityTask implements OkHttpResponseListener, AbstractTask {
    /**
     * Filled once by the static initializer; members pick header names, header values, log text
     * and reply keys from it by index.
     */
    private static final String[] decodedStrings;
    private Context             context;
    /**
     * Holds the developer key, the id-state flag and the options taken from the reply.
     */
    private RenreTraPrefManager   prefManager;

    public IdentityTask(Context context) {
        this.context   = context;
        this.prefManager = RenreTraPrefManager.with(this.context);
    }

    @Override
    public String api() {
        return RenreTra.identifyUrl;
    }

    @Override
    public String devKey() {
        // Read from preferences on every call, so the header and the cipher both use the current
        // key.
        return prefManager.getKey();
    }

    @Override
    public void doTask(Bundle bundle) {
        // The done-check runs only while not halted; if reading the flag throws, the task logs and
        // ends without sending.
        if (!BaseTimerTask.halted) {
            /*
            Check if work is already done..
             */
            try {
                if (prefManager.getIdState()) {
                    Logger.info(decodedStrings[4]);
                    return;
                }
            }catch (Exception e){
                Logger.error(e.getMessage(), e);
                return;
            }
        }


        try {
            RenreTraInstance instance = RenreTraInstance.with(context);
            JSONObject obj = DataUtil.merge(instance.uuid(), instance.instance());
            byte[] bytes    = DataUtil.json2ByteArr(obj);

            /*
            Encrypt
             */
            bytes = CipherUtil.encrypt(bytes, devKey());

            // The developer key goes into a header next to a body encrypted with that same key.
            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(api())
                    .addHeaders(decodedStrings[0],devKey())
                    .setPriority(Priority.HIGH)
                    .addByteBody(bytes);

            // Halted is checked again here: when set, the request is built but never executed, so
            // no callback fires.
            if (!BaseTimerTask.halted) {
                /*
                Add headers..
                 */
                if (RenreTra.IN_TESTING_MODE) {
                    builder.addHeaders(decodedStrings[5], decodedStrings[2]);
                }
                /*
                Build and execute
                 */
                builder.build().getAsOkHttpResponse(this);
            }

        }catch (Exception e){
            // A failure while building or encrypting is only logged; the id-state flag is left as
            // it was.
            Logger.error(e.getMessage(), e);
        }

    }

    @Override
    public void onError(ANError anError) {
        /*
        Log error
         */
        Logger.printANError(anError);
        // Clearing the flag lets the next doTask call send the request again.
        prefManager.setIdState(false);
    }

    @Override
    public void onResponse(Response response) {
        if(!BaseTimerTask.halted) {
            /*
        Check if response is a success...
         */

            try {
                // A 200 marks identification done before the body is read; the catch below clears
                // it again if the body cannot be used.
                if (response.code() == 200) {
                    prefManager.setIdState(true);
                }
            } catch (Exception e) {
                throw e;
            }
        }

        try {
            byte[] decrypted    = CipherUtil.decrypt(response.body().bytes(), devKey());
            // While not halted, a null decryption result ends the callback and keeps whatever flag
            // the status check set.
            if((!BaseTimerTask.halted) && (decrypted == null)){
                return;
            }

            /*
            Convert to a json object
             */
            if (decrypted.length != 0 ) {
                JSONObject object = new JSONObject(new String(decrypted));

                /*
                Get options
                 */
                prefManager.setIdState(true);
                // optBoolean stores false for a missing or non-boolean value.
                prefManager.setEmd(object.optBoolean(decodedStrings[1], false));
                prefManager.setTT(object.optBoolean(decodedStrings[6], false));
                prefManager.setBlipState(object.optBoolean(decodedStrings[3], false));
            }

        }catch (Exception e){
            // Undoes the mark set for a 200, so an unreadable reply counts as a failure.
            Logger.error(e.getMessage(), e);
            /*
            Mark identification as not done.
             */
            prefManager.setIdState(false);
        }
    }

    static {
        /*
        Decode the obfuscated string table.
         */
        String[] strings = new String[7];
        // Next free slot in strings; each pass of the loop fills one.
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first segment; each later length is read from the encoded text itself.
        int segmentLength = 15;
        int offset = -1;
        boolean secondPart = false;

        while (true) {
            int start = offset + 1;
            // offset starts at -1 so the first segment begins at 0; later segments begin just
            // after their length character.
            char[] chars = encoded.substring(start, start + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven constants by position mod 7 and restarts at every
                // segment.
                switch (index % 7) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 99;
                        break;
                    case 4:
                        key = 102;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 42;
                        break;
                }
                // XOR with the same key undoes itself, so this turns each stored character back
                // into its plain form.
                chars[index] = (char) (key ^ chars[index]);
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            offset = start + segmentLength;
            // If text remains, the character at offset gives the next segment's length, and
            // reading resumes one character later.
            if (offset < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            // When the first source is used up, the loop switches once to a second source with a
            // starting length of 13, and it stops at the end of that source.
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = 13;
            offset = -1;
        }

        decodedStrings = strings;
    }
}
