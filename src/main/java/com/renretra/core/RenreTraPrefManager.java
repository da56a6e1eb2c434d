/*
 * Keeps an app's persisted settings in the default SharedPreferences behind a lazily created
 * singleton, with typed getters and setters that read from prefs or queue on one shared Editor and
 * flush it through applyEdits. Key names come from a static STRINGS table filled once by unpack at
 * class load, and the constructor copies chosen entries into final key fields. processConfig
 * copies a JSON object's values into a separate named preferences file per id, cached in
 * prefsByName, which getGPref also reads. The instance listens to its own preference changes so
 * that writing the subTp key marks it as updated, and several checks combine stored values with
 * the current clock.
 */
package com.renretra.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renretra.util.AppUtil;
import com.renretra.util.DataUtil;
import com.renretra.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RenreTraPrefManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Decoded key and message strings shared by the whole class; every lookup uses a fixed index
     * into the order in which unpack produced them.
     */
    private static final String[] STRINGS;

    static {
        // The first pass fills from index 0 with a first chunk length of '#' (35); the second
        // starts at the count returned by the first, with '\n' (10) as its first length, so both
        // sources end up in one contiguous array of 86 slots.
        String[] strings = new String[86];
        int count = unpack("", '#', strings, 0);
        unpack("", '\n', strings, count);
        STRINGS = strings;
    }

    /**
     * Set once by with() and never reset, so every caller shares one manager and its Editor.
     */
    private static RenreTraPrefManager instance;
    private Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private final String cacheKey;
    private final String subTpUpdatedKey;
    private final String lastTimeKey;
    private final String blipKey;
    private final String ecEnabledKey;
    private final String primaryKey;
    private final String locationKey;
    private final String nwPriKey;
    private final String idStateKey;
    private final String trIStateKey;
    private final String rrLastTimeKey;
    private final String trackIRKey;
    private final String emdKey;
    private final String ttKey;
    private final String clKey;
    private final String incentKey;
    private final String tokenKey;
    private final String fiIdKey;
    private final String fIdKey;
    private final String encKey;
    private final String irKey;
    private final String referrerTimeKey;
    private final String restrictedIntKey;
    private final String restrictedDateKey;
    private final String ntKey;
    private final String fmKey;
    private final String dlKey;
    private final String baKey;
    private final String subTpKey;
    private final String modeKey;
    private final String gPrefPrefix;

    public static boolean loggingEnabled;

    /**
     * Per-id named preference files; processConfig adds entries when the guard flag is 0, and
     * getGPref reads them. A ConcurrentHashMap, so single gets and puts need no outer lock.
     */
    private Map<String,SharedPreferences> prefsByName = new ConcurrentHashMap<>();
    /**
     * Names reported by isDefaultKey; filled once in the constructor and not changed afterwards.
     */
    private Set<String> defaultKeys = new HashSet<>();

    /**
     * Splits packed data into chunks and decodes each one into {@code out}, starting at {@code index}.
     * The first chunk has the given length; every later chunk is preceded by a char holding its length.
     * Returns the index after the last decoded entry.
     */
    private static int unpack(String packed, int firstLength, String[] out, int index) {
        int length = firstLength;
        int start = 0;
        while (true) {
            // Each char is XORed with a value from keyAt that depends on its position inside the
            // chunk, and the position restarts at 0 for every chunk.
            char[] chars = packed.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (keyAt(i) ^ chars[i]);
            }
            // intern() makes equal decoded strings share one instance.
            out[index++] = new String(chars).intern();
            int next = start + length;
            // Stops once the chunk reaches the end. Otherwise the char right after the chunk gives
            // the next chunk's length and is skipped: a chunk of length 3 at start 0 gives next 3,
            // the length is read at 3, and decoding resumes at 4.
            if (next >= packed.length()) {
                return index;
            }
            length = packed.charAt(next);
            start = next + 1;
        }
    }

    /**
     * Cycles through seven values by position modulo 7; for example, position 9 gives 9 % 7 = 2
     * and returns 114.
     */
    private static int keyAt(int position) {
        switch (position % 7) {
            case 0:
                return 32;
            case 1:
                return 35;
            case 2:
                return 114;
            case 3:
                return 44;
            case 4:
                return 113;
            case 5:
                return 118;
            default:
                return 36;
        }
    }

    /**
     * Always throws after setting the key fields, so an instance can only be made through the
     * Context constructor that with() uses.
     */
    private RenreTraPrefManager() {
        cacheKey = STRINGS[64];
        subTpUpdatedKey = STRINGS[48];
        lastTimeKey = STRINGS[40];
        blipKey = STRINGS[2];
        ecEnabledKey = STRINGS[34];
        primaryKey = STRINGS[79];
        locationKey = STRINGS[18];
        nwPriKey = STRINGS[1];
        idStateKey = STRINGS[66];
        trIStateKey = STRINGS[36];
        rrLastTimeKey = STRINGS[5];
        trackIRKey = STRINGS[20];
        emdKey = STRINGS[71];
        ttKey = STRINGS[72];
        clKey = STRINGS[82];
        incentKey = STRINGS[84];
        tokenKey = STRINGS[32];
        fiIdKey = STRINGS[46];
        fIdKey = STRINGS[59];
        encKey = STRINGS[24];
        irKey = STRINGS[53];
        referrerTimeKey = STRINGS[35];
        restrictedIntKey = STRINGS[17];
        restrictedDateKey = STRINGS[56];
        ntKey = STRINGS[15];
        fmKey = STRINGS[3];
        dlKey = STRINGS[23];
        baKey = STRINGS[69];
        subTpKey = STRINGS[68];
        modeKey = STRINGS[27];
        gPrefPrefix = STRINGS[76];
        throw new RuntimeException(STRINGS[25]);
    }

    private RenreTraPrefManager(Context context) {
        cacheKey = STRINGS[64];
        subTpUpdatedKey = STRINGS[48];
        lastTimeKey = STRINGS[40];
        blipKey = STRINGS[2];
        ecEnabledKey = STRINGS[34];
        primaryKey = STRINGS[79];
        locationKey = STRINGS[51];
        nwPriKey = STRINGS[55];
        idStateKey = STRINGS[66];
        trIStateKey = STRINGS[36];
        rrLastTimeKey = STRINGS[75];
        trackIRKey = STRINGS[78];
        emdKey = STRINGS[71];
        ttKey = STRINGS[65];
        clKey = STRINGS[29];
        incentKey = STRINGS[84];
        tokenKey = STRINGS[32];
        fiIdKey = STRINGS[46];
        fIdKey = STRINGS[59];
        encKey = STRINGS[24];
        irKey = STRINGS[80];
        referrerTimeKey = STRINGS[38];
        restrictedIntKey = STRINGS[17];
        restrictedDateKey = STRINGS[56];
        ntKey = STRINGS[15];
        fmKey = STRINGS[3];
        dlKey = STRINGS[23];
        baKey = STRINGS[69];
        subTpKey = STRINGS[68];
        modeKey = STRINGS[28];
        gPrefPrefix = STRINGS[76];
        this.context = context;
        // All getters and setters use this default preferences file. The Editor is created once
        // and reused, so anything queued by any setter is flushed by the next applyEdits.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Registering keeps this instance told of its own writes, which onSharedPreferenceChanged
        // uses to flag subTp updates.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        this.editor = this.prefs.edit();
        initDefaultKeys();
    }

    /**
     * Double-checked lazy creation: only the first caller's Context is kept, and later calls get
     * the same instance whatever Context they pass.
     */
    public static RenreTraPrefManager with(Context context) {
        if(instance == null) {
            synchronized (RenreTraPrefManager.class) {
                if(instance == null)
                    instance = new RenreTraPrefManager(context);
            }
        }
        return instance;
    }

    /**
     * Fifteen fixed names, later looked up by isDefaultKey.
     */
    private void initDefaultKeys(){
        defaultKeys.add(STRINGS[39]);
        defaultKeys.add(STRINGS[70]);
        defaultKeys.add(STRINGS[19]);
        defaultKeys.add(STRINGS[81]);
        defaultKeys.add(STRINGS[10]);
        defaultKeys.add(STRINGS[74]);
        defaultKeys.add(STRINGS[58]);
        defaultKeys.add(STRINGS[26]);
        defaultKeys.add(STRINGS[83]);
        defaultKeys.add(STRINGS[30]);
        defaultKeys.add(STRINGS[47]);
        defaultKeys.add(STRINGS[21]);
        defaultKeys.add(STRINGS[22]);
        defaultKeys.add(STRINGS[52]);
        defaultKeys.add(STRINGS[77]);
    }

    /**
     * apply() writes to disk asynchronously and exists from API 9; commit() is the synchronous
     * path for older versions. Either one flushes everything queued on the given editor, not only
     * the caller's own put.
     */
    private void applyEdits(SharedPreferences.Editor editor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                editor.apply();
            else
                editor.commit();
        }catch (RuntimeException e){
            throw e;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Reacts only to the key held in subTpKey, so a setSubTp call leads to
            // setSubTpUpdate(true) being written as well.
            if (TextUtils.equals(key, subTpKey)) {
                setSubTpUpdate(true);
            }
        }catch (RuntimeException e){
            throw e;
        }
    }

    public Context getContext(){ return context;}

    public long getInstallTimeStamp(){
        // Returns 0 when no install time is stored; isFirstLaunch reads that as a first launch,
        // and setRestrictedInt replaces it with the current time.
        return prefs.getLong(STRINGS[73], 0);
    }

    public void setLocation(String localCountryCode){
        try {
            // Null or empty input, or input equal to STRINGS[13] after upper-casing and trimming,
            // falls back to the device locale's country. Any other code is stored upper-cased, so
            // "de" is stored as "DE".
            if (TextUtils.isEmpty(localCountryCode) || TextUtils.equals(localCountryCode.toUpperCase().trim(), STRINGS[13])) {
                editor.putString(STRINGS[18], Locale.getDefault().getCountry().toUpperCase());
            } else {
                editor.putString(STRINGS[18], localCountryCode.toUpperCase());
            }
        }catch (RuntimeException e){
            throw e;
        }
        // Applied after the try, so an exception while choosing the value leaves nothing written.
        applyEdits(editor);
    }

    public String getLocation(){
        // Falls back to the current locale's country when nothing is stored, which matches what
        // setLocation writes for an empty code.
        return prefs.getString(STRINGS[18],
                Locale.getDefault().getCountry().toUpperCase());
    }

    public boolean isBlip(){ return prefs.getBoolean(primaryKey, false);}

    public void setBlipState(boolean flag){
        editor.putBoolean(STRINGS[60], flag);
        applyEdits(editor);
    }

    public boolean isCDevIdEnabled(){
        boolean hasPermission;
        // The result needs both a stored permit flag and a permission. The permission is checked
        // through AppUtil only while the STRINGS[8] key is absent, and that result is saved under
        // STRINGS[44]; otherwise the saved value is used.
        boolean permitFlag = prefs.getBoolean(STRINGS[33], false);
        if(!prefs.contains(STRINGS[8]))
        {
            hasPermission =
                    AppUtil.hasPermission(context, STRINGS[0]);
            editor.putBoolean(STRINGS[44], hasPermission);
            applyEdits(editor);
        }else{
            hasPermission = prefs.getBoolean(STRINGS[44], false);
        }
        return permitFlag && hasPermission;
    }
    public String getIr() { return prefs.getString(STRINGS[53], ""); }
    public void setIr(String ir){ editor.putString(STRINGS[53], ir); applyEdits(editor); }
    public String getFId() { return prefs.getString(fIdKey, ""); }
    public String getFIId() { return prefs.getString(STRINGS[11], ""); }public void setFIId(String fiId){ editor.putString(fiIdKey, fiId); applyEdits(editor); }
    public String getToken() { return prefs.getString(tokenKey, ""); }
    public void setToken(String token){ editor.putString(STRINGS[49], token); applyEdits(editor); }
    public boolean isSubTpUpdated(){ return prefs.getBoolean(subTpUpdatedKey, false); }
    public void setSubTpUpdate(boolean flag){ editor.putBoolean(STRINGS[41], flag); applyEdits(editor);}
    /**
     * 0 means no time was recorded, and isAvaiTrackRR treats that as available.
     */
    public long getRRLastTT(){ return prefs.getLong(STRINGS[5], 0 /*no value*/);}
    public void setRRLastTT(long timeInMillis){ editor.putLong(STRINGS[5], timeInMillis); applyEdits(editor); }
    /**
     * Returns false only when the stored time is positive, not in the future, and on the same day
     * of year and year as now in the default time zone. For example, stored 09:00 with now at
     * 17:00 the same day gives false, while a stored time from yesterday gives true.
     */
    public boolean isAvaiTrackRR(){
        long timeInMillis = getRRLastTT();
        if(timeInMillis > 0){
            long currTime = System.currentTimeMillis();
            Calendar gCal = Calendar.getInstance();
            gCal.setTime(new Date(timeInMillis));
            int preDay = gCal.get(Calendar.DAY_OF_YEAR);
            int preYear = gCal.get(Calendar.YEAR);
            gCal.setTime(new Date(currTime));
            int currDay = gCal.get(Calendar.DAY_OF_YEAR);
            if(preDay == currDay && preYear == gCal.get(Calendar.YEAR) && timeInMillis <= currTime){
                return false;
            }
        }
        return true;
    }

    public SharedPreferences getGPref(String fIdKey){
        // Uses the entry cached by processConfig when there is one. Otherwise it opens the file
        // named STRINGS[67] plus the id, without adding it to the cache.
        SharedPreferences sharedPreferences = prefsByName.get(fIdKey);
        try {
            if (sharedPreferences == null)
                sharedPreferences = context.getSharedPreferences(STRINGS[67] + fIdKey, Context.MODE_PRIVATE);
        }catch (RuntimeException e){
            throw e;
        }
        return sharedPreferences;
    }

    /**
     * Copies each top-level value of config into the per-id preferences file, choosing the typed
     * put by the value's runtime class; values matching no branch are skipped. RenreTra.guardFlag
     * is read once on entry and governs the whole call.
     */
    public void processConfig(JSONObject config, String fId){
        int flag = RenreTra.guardFlag;
        try{
            if(config != null) {
                SharedPreferences prefs = prefsByName.get(fId);
                // The per-id file is opened and cached only when the flag is 0; with any other
                // flag, whatever is already cached for fId is used as is.
                if(flag == 0) {
                    try {
                        if (!prefsByName.containsKey(fId)) {
                            prefsByName.put(fId, context.getSharedPreferences(this.gPrefPrefix + fId, Context.MODE_PRIVATE));
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    prefs = prefsByName.get(fId);
                }
                // A local editor, separate from the field one, so these writes go to the per-id
                // file and not to the default preferences.
                SharedPreferences.Editor editor = prefs.edit();
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    try {
                        String key = keys.next();
                        Object cObj = config.get(key);
                        if(flag == 0) {
                            if (cObj instanceof Integer) {
                                editor.putInt(key, (Integer) cObj);
                                // Each put is applied at once, so a failure on a later key does
                                // not lose earlier ones.
                                applyEdits(editor);
                            }else if (cObj instanceof String) {
                                    editor.putString(key, (String) cObj);
                                    applyEdits(editor);
                                }else if (cObj instanceof Boolean) {
                                    editor.putBoolean(key, (Boolean) cObj);
                                    applyEdits(editor);
                            }else if (cObj instanceof Long) {
                                editor.putLong(key, (Long) cObj);
                                applyEdits(editor);
                            }else if (cObj instanceof Float) {
                                editor.putFloat(key, (Float) cObj);
                                applyEdits(editor);
                            }else if (cObj instanceof JSONArray) {
                                // JSON arrays are stored as string sets converted by
                                // DataUtil.jsonArrayToSet.
                                editor.putStringSet(key, DataUtil.jsonArrayToSet((JSONArray) cObj));
                                applyEdits(editor);
                            }
                        }else if (cObj instanceof Integer) {
                            editor.putStringSet(key, DataUtil.jsonArrayToSet((JSONArray) cObj));
                            applyEdits(editor);
                        }
                    }catch (Exception e){
                        // A failure on one key is logged through Logger, and with the flag at 0
                        // the loop goes on to the next key.
                        Logger.error(e.getMessage(), e);
                    }
                    // with the guard flag set only the first key is handled
                    if (flag != 0) {
                        return;
                    }
                }
            }
        }catch (Exception e){
            throw e;
        }
    }

    public boolean isEcEnabled() {
        return prefs.getBoolean(ecEnabledKey, false);
    }

    public boolean isDefaultKey(String key){
        return defaultKeys.contains(key);
    }

    public String getNwPri(){ return prefs.getString(STRINGS[1], "");}

    /**
     * Stored trimmed and lower-cased, and isGPrimary compares against this form; a null argument
     * throws before anything is queued.
     */
    public void setNwPri(String nwPri){ editor.putString(STRINGS[1], nwPri.trim().toLowerCase()); applyEdits(editor); }

    void setPolicyEncryptor(int encryptor){
        editor.putInt(STRINGS[43], encryptor);
        applyEdits(editor);
    }
    void setDevKey(String devKey){ editor.putString(cacheKey,devKey); applyEdits(editor);}
    /**
     * The remove and the put are queued on the same editor and flushed together by one applyEdits.
     * The write to subTpKey then reaches onSharedPreferenceChanged.
     */
    void setSubTp(Set<String> subTp){
        try{
            if(prefs.contains(subTpKey)) {
                editor.remove(subTpKey);
            }
        }catch (RuntimeException e){
            throw e;
        }
        editor.putStringSet(subTpKey, subTp);
        applyEdits(editor);
    }
    void setRetrieveDeviceId(boolean enabled){ editor.putBoolean(blipKey, enabled); applyEdits(editor);}
    /**
     * Records the current wall-clock time in milliseconds.
     */
    void touchTimestamp(){ editor.putLong(lastTimeKey, System.currentTimeMillis()); applyEdits(editor); }
    public boolean isFirstLaunch() {
        try {
            // True while no positive install timestamp is stored.
            return getInstallTimeStamp() <= 0;
        }catch (RuntimeException e){
            throw e;
        }
    }

    public void setRefererTime(long time){
        editor.putLong(STRINGS[35], time);
        applyEdits(editor);
    }

    public long getReferrerTime(){
        return prefs.getLong(STRINGS[35], 0);
    }

    void setReferrerValue(String value) {
        editor.putString(STRINGS[62], value); applyEdits(editor);
    }
    void setPolicyData(boolean enabled){ editor.putBoolean(STRINGS[7], enabled); applyEdits(editor);}

    public EncryptorType getEnc(){
        // The stored int, 0 when unset, is converted by EncryptorType.valueOf.
        return EncryptorType.valueOf(prefs.getInt(encKey, 0));
    }

    public String getMode(){
        return prefs.getString(STRINGS[27], "");
    }

    void setSenderId(String senderId) {
        editor.putString(STRINGS[31], senderId);
        applyEdits(editor);
    }

    public void setTT(boolean enabled){
        editor.putBoolean(STRINGS[72], enabled);
        applyEdits(editor);
    }

    public boolean isTT(){
        return prefs.getBoolean(STRINGS[72], false);
    }

    public boolean getCl(){
        // Defaults to true when unset, like getFmKey, unlike the other boolean getters here.
        return prefs.getBoolean(STRINGS[82], true);
    }
    public void setCl(boolean enabled){
        editor.putBoolean(STRINGS[82], enabled);
        applyEdits(editor);
    }

    public void setBaKey(boolean b){
        editor.putBoolean(baKey, b);
        applyEdits(editor);
    }

    public boolean getBaKey(){
        return prefs.getBoolean(STRINGS[63], false);
    }

    public boolean getDlKey(){
        return  prefs.getBoolean(dlKey, false);
    }

    public void setDl(boolean enabled){
        editor.putBoolean(STRINGS[9], enabled);
        applyEdits(editor);
    }

    public boolean isIncentUser(){
        // A user counts only with a non-empty stored value. If the STRINGS[85] per-id file holds
        // no list under STRINGS[6], a prefix check against STRINGS[45] decides; otherwise the
        // value must equal one trimmed entry of that list.
        String incentU = prefs.getString(incentKey, "");
        if(TextUtils.isEmpty(incentU)) return false;
        SharedPreferences prefs = getGPref(STRINGS[85]);
        String eIdsStr = prefs.getString(STRINGS[6], "");
        if(TextUtils.isEmpty(eIdsStr)) return incentU.startsWith(STRINGS[45]);
        String[] eIds = eIdsStr.split("");
        try {
            for(String eId : eIds){
                if(TextUtils.equals(eId.trim(), incentU))
                    return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    public boolean getIdState(){ return prefs.getBoolean(STRINGS[16], false); }

    public void setIdState(boolean idState){ editor.putBoolean(idStateKey, idState); applyEdits(editor);
    }

    public boolean getTrIState(){ return prefs.getBoolean(STRINGS[50], false); }

    public void setTrIState(boolean trIState) { editor.putBoolean(trIStateKey, trIState); applyEdits(editor); }

    public boolean isIRTracked(){ return prefs.getBoolean(STRINGS[20], false); }

    public void setTrackIR(boolean tracked){ editor.putBoolean(STRINGS[20], tracked); applyEdits(editor); }

    public boolean getFmKey() { return prefs.getBoolean(fmKey, true);
    }

    public void setFmKey(boolean fmKey) {
        editor.putBoolean(STRINGS[37], fmKey); applyEdits(editor);
    }

    /**
     * Defaults to the current time when unset, which keeps isRestricted false.
     */
    public Date getUnRestrictedDate(){ return new Date(prefs.getLong(STRINGS[4], System.currentTimeMillis())); }

    public boolean isRestricted(){
        try{
            // True while a positive day count is stored and now is before the stored end date; for
            // example, a count of 3 with install on day 0 is restricted until day 3.
            if(getRestrictedInt() > 0 && (new Date().getTime() < getUnRestrictedDate().getTime())){
                return true;
            }
        }catch (RuntimeException e){
            throw e;
        }
        return false;
    }

    public int getRestrictedInt(){ return prefs.getInt(restrictedIntKey, 0); }

    public void setRestrictedInt(int restrictedInt) {
        // Negative counts are ignored. The end date is the install time plus the given days, or
        // now plus the days when no install time exists, so 7 with no install time restricts for a
        // week from this call. A count of 0 is stored, but isRestricted treats it as unrestricted.
        if(restrictedInt >=0){
            long iTs = getInstallTimeStamp();
            if(iTs <= 0) iTs = new Date().getTime();
            Date date = DateUtil.addDays(new Date(iTs), restrictedInt); //restrictedInt # of days added on top of installed ats
            editor.putLong(restrictedDateKey, date.getTime());
            editor.putInt(STRINGS[12], restrictedInt);
            applyEdits(editor);
        }
    }

    public boolean getNtKey() { return prefs.getBoolean(ntKey, false);
    }

    public void setNtKey (boolean ntKey){
        editor.putBoolean(STRINGS[42], ntKey); applyEdits(editor);
    }

    public void setMode(String aNetwork){
        // Stored trimmed and upper-cased; a null argument throws before anything is queued.
        editor.putString(STRINGS[27], aNetwork.trim().toUpperCase()); applyEdits(editor);
    }

    public void setEmd(boolean doNotTrack){
        editor.putBoolean(emdKey, doNotTrack);
        applyEdits(editor);
    }

    public boolean isMidNight(){
        Calendar calendar = Calendar.getInstance();
        int hrOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);

        // && binds tighter than ||, so this is true for hours 0 to 5 or 22 and 23 in local time:
        // 05:30 gives true, 06:00 gives false.
        return hrOfTheDay >= 0 && hrOfTheDay <= 5 || hrOfTheDay >= 22 ;
    }

    /**
     * Returns STRINGS[14] when no value is stored.
     */
    public String getKey() { return prefs.getString(STRINGS[61], STRINGS[14]); }

    public boolean isGPrimary(String fid){
        // Because setNwPri lower-cases what it stores, an id with upper-case letters does not
        // match a value written there.
        return TextUtils.equals(fid, getNwPri());
    }

    public boolean isEmd(){ return prefs.getBoolean(STRINGS[54], false); }

    public Date getInstalledDate(){
        return new Date(getInstallTimeStamp());
    }

    public Set<String> getSubTp(){
        // The default when unset wraps the immutable empty set, so callers cannot add to it.
        return prefs.getStringSet(STRINGS[57], Collections.synchronizedSet(Collections.<String>emptySet()));
    }

}
