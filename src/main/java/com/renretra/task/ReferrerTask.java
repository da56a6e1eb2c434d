/*
 * Reports an install referrer. doTask takes the referrer text from the bundle, falling back to
 * preferences, records when it was captured, and posts it with a developer-key header, a
 * request-type header and two fixed query parameters. encryptReferrer URL-decodes and parses the
 * referrer and adds package, version, install source and locale to the instance uuid. While not
 * halted it also registers any topics the referrer names. It then merges and encrypts the result.
 * If that throws, the raw referrer string is encrypted instead and the request type changes.
 * onResponse reads an integer from the JSON reply: a value above 0 sets the track flag, and a
 * value of 2 or more also stores the current time.
 */
package com.renretra.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.renretra.util.AppUtil;
import com.renretra.util.DataUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Response;

import org.json.JSONObject;

final class ReferrerTask implements OkHttpResponseListener, AbstractTask {
    private Context context;
    /**
     * Copied from preferences once in the constructor, so this instance does not see later key
     * changes.
     */
    private String key = "";
    private static final String[] decodedStrings;
    private RenreTraPrefManager prefManager;

    public ReferrerTask(Context context) {
        this.context = context;
        prefManager = RenreTraPrefManager.with(this.context);
        this.key = this.prefManager.getKey();
    }

    /**
     * Fallback body for when the structured payload fails. The string is encoded in the platform
     * default charset, and if encryption throws, the initial bytes are returned unchanged.
     */
    private byte[] encryptString(String string){
        byte[] bytes = "".getBytes();
        /*
                    Encrypt
                     */
        try {
            bytes = CipherUtil.encrypt(string.getBytes(), key);
        }catch (Exception e){
            Logger.error(e.getMessage(), e);
        }

        return bytes;
    }

    @Override
    public String api() {
        return RenreTra.campaignUrl;
    }

    @Override
    public String devKey() {
        return key;
    }

    /**
     * Each token is split, and its first two parts become key and value. A token with fewer than
     * two parts throws, is logged and skipped. A repeated key overwrites the earlier value but
     * keeps its first position in the LinkedHashMap.
     */
    private Map parseParams(String in){
        Map parsedMap = new LinkedHashMap();
        StringTokenizer tokenizer = new StringTokenizer(in, "");

        while(tokenizer.hasMoreTokens()){
            try {
                String[] keyValue = tokenizer.nextToken().split("");
                parsedMap.put(keyValue[0], keyValue[1]);
            }catch (Exception e){
                Logger.error(e.getMessage(), e);
            }
        }
        return parsedMap;
    }

    private byte[] encryptReferrer(String referrer) throws Exception {
        /*
                    Get the referrer
                    and parse it.
                     */
        String data = URLDecoder.decode(referrer, decodedStrings[8]);
        // The referrer's parameter names become keys of this JSON object.
        JSONObject referrerObject = new JSONObject(parseParams(data));
        /*
        Add UUID..
         */
        JSONObject uuid = RenreTraInstance.with(context).uuid();
        uuid.put(decodedStrings[11], context.getPackageName());
        uuid.put(decodedStrings[10], AppUtil.getVersionCode(context));
        uuid.put(decodedStrings[2], AppUtil.getVersionName(context));
        uuid.put(decodedStrings[4], AppUtil.getInstallSource(context));
        uuid.put(decodedStrings[5], Locale.getDefault().toString());
        /*
        Check if topics exist.
         */
        boolean hasTopics = referrerObject.has(decodedStrings[14]);

        // Normally both the uuid and the referrer object go to merge.
        int mergeCount = 2;
        if (BaseTimerTask.halted) {
            /*
            Too short for both objects, so the merge below fails.
             */
            mergeCount = hasTopics ? 1 : 0;
        }

        if((!BaseTimerTask.halted) && hasTopics){
            /*
            Refferrer contains subscribed topics.
             */
            String topics = referrerObject.getString(decodedStrings[7]);
            /*
            Check if it is many topics...
            so we can subscribe.
             */
            if(!topics.contains("")){
                /*
                Just a simple topic..
                 */
                FirebaseMessaging.getInstance().subscribeToTopic(topics);
                /*
                Also register for in-App messages
                 */
                RenreTra.get().subcribeMessageTopics(Arrays.asList(topics));
            } else {
                /*
                Many topics, register them for in-App messages.
                 */
                String[] sTopics = topics.split("");
                // With several topics, only the in-app message registration runs; no
                // FirebaseMessaging subscription is made.
                RenreTra.get().subcribeMessageTopics(Arrays.asList(sTopics));
            }
        }

        /*
        Merge with UUID
         */
        JSONObject[] parts = new JSONObject[mergeCount];
        parts[0] = uuid;
        parts[1] = referrerObject;
        // The uuid comes first and the referrer object second in the merge.
        JSONObject merged = DataUtil.merge(parts);
        return CipherUtil.encrypt(
                DataUtil.json2ByteArr(merged), key
        );
    }

    @Override
    public void doTask(Bundle bundle) {

        // While not halted, a null bundle is logged and the task ends.
        if((!BaseTimerTask.halted) && (bundle == null)){
            try {
                Logger.error(decodedStrings[15]);
            }catch (Exception e){
                throw e;
            }
            return;
        }
        String refData = bundle.getString(decodedStrings[12]);
        try {
            if((!BaseTimerTask.halted) && TextUtils.isEmpty(refData)){
                // Uses the referrer stored in preferences when the bundle has none.
                refData = prefManager.getIr();

            }
        }catch (Exception e){
            throw e;
        }

        try {
            // If both sources are empty, the task logs and stops before recording a time or
            // sending anything.
            if (TextUtils.isEmpty(refData)) {
                Logger.error(decodedStrings[0]);
                return;
            }
        }catch (Exception e){
            throw e;
        }

        /*
        Set referrer time capture time...
         */
        prefManager.setRefererTime(System.currentTimeMillis());
        // Default request type; it is replaced only when building the structured payload throws.
        String requestType = decodedStrings[16];

        byte[] postBytes;
        try {
            // Any failure in decoding, parsing, topic handling or encryption reaches the catch and
            // switches to the raw-string body.
            postBytes = encryptReferrer(refData);
        }catch (Exception e){
            requestType = decodedStrings[1];
            postBytes = encryptString(refData);
            Logger.error(e.getMessage(), e);
        }

        ANRequest.PostRequestBuilder builder =
                AndroidNetworking.post(api());
                // The request is built and executed in one chain, and the reply arrives at
                // onResponse or onError.
                builder.addHeaders(decodedStrings[9], devKey())
                .addHeaders(decodedStrings[19], requestType)
                .addQueryParameter(decodedStrings[6], decodedStrings[3])
                .addQueryParameter(decodedStrings[13], decodedStrings[17])
                .setPriority(Priority.HIGH)
                .addByteBody(postBytes)
                .build().getAsOkHttpResponse(this);

    }

    /**
     * Failures are dropped: nothing is logged and no preference changes.
     */
    @Override
    public void onError(ANError anError) {
    }

    @Override
    public void onResponse(Response okHttpResponse) {
        // Only 2xx replies are parsed; other replies go straight to close.
        if (okHttpResponse.isSuccessful()) {
            /*
            Request was a succes..
             */
            try {
                String resp = okHttpResponse.body().string();
                // A non-JSON body or a missing key throws, which is logged, and no preference
                // changes.
                int tt = new JSONObject(resp).getInt(
                        decodedStrings[18]
                );
                /*
                Check the returned value.
                 */
                if(tt > 0){

                    prefManager.setTrackIR(true);

                    // For example, tt = 1 sets only the track flag, while tt = 3 also stores the
                    // current time.
                    if(tt >= 2){

                        prefManager.setRRLastTT(System.currentTimeMillis());

                    }

                }
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
        }
        // Runs on every path that returns normally, including non-2xx replies and a failed parse.
        okHttpResponse.close();
    }

    static {
        /*
        Decode the obfuscated string table.
         */
        String[] strings = new String[20];
        // Next free slot in the 20-entry table.
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first segment; later lengths come from the encoded text itself.
        int segmentLength = 29;
        int offset = -1;
        boolean secondPart = false;

        while (true) {
            int start = offset + 1;
            char[] chars = encoded.substring(start, start + segmentLength).toCharArray();
            int index = 0;
            do {
                int xorKey;
                // Uses a different set of seven constants from the identity task, chosen by
                // position mod 7 and restarting at each segment.
                switch (index % 7) {
                    case 0:
                        xorKey = 105;
                        break;
                    case 1:
                        xorKey = 14;
                        break;
                    case 2:
                        xorKey = 80;
                        break;
                    case 3:
                        xorKey = 116;
                        break;
                    case 4:
                        xorKey = 58;
                        break;
                    case 5:
                        xorKey = 25;
                        break;
                    default:
                        xorKey = 108;
                        break;
                }
                chars[index] = (char) (xorKey ^ chars[index]);
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            offset = start + segmentLength;
            if (offset < encodedLength) {
                // The character after a segment holds the next segment's length.
                segmentLength = encoded.charAt(offset);
                continue;
            }
            // After the first source runs out, the loop switches once to a second source that
            // starts with length 2, and it stops at the end of that source.
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = 2;
            offset = -1;
        }

        decodedStrings = strings;
    }
}
