package com.renretra.core;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Handles Firebase Instance ID token refreshes and registers the new token
 * with RenreTra
 */
public class TokenListener extends FirebaseInstanceIdService {

	private static final String[]	decodedStrings;

	/*
	 * Decodes the packed string table: the first segment has a known length,
	 * every following one is preceded by a char holding its length. Each
	 * segment is XOR-ed with a repeating seven-value key.
	 */
	static {
		final String[] strings = new String[3];
		int index = 0;
		final String packed = "";
		final int packedLength = packed.length();
		int chunk = '\u0003';
		int offset = -1;
		while (true) {
			final int start = offset + 1;
			final char[] chars = packed.substring(start, start + chunk).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
					case 0:
						key = 1;
						break;
					case 1:
						key = 78;
						break;
					case 2:
						key = 7;
						break;
					case 3:
						key = 102;
						break;
					case 4:
						key = 122;
						break;
					case 5:
						key = 94;
						break;
					default:
						key = 19;
						break;
				}
				chars[j] = (char) (key ^ chars[j]);
			}
			strings[index++] = new String(chars).intern();
			offset = start + chunk;
			if (offset < packedLength) {
				chunk = packed.charAt(offset);
			} else {
				break;
			}
		}
		decodedStrings = strings;
	}

	/**
	 * Override to change topic subscription; by default subscribes to the
	 * RenreTra message topics
	 */
	protected void onSubcribeTopics(){
		RenreTra.get().subcribeMessageTopics(null);
	}

	/**
	 * Override to change channel unsubscription; by default unsubscribes from
	 * the RenreTra message topics
	 */
	protected void onUnsubcribeChannels(){
		RenreTra.get().unSubcribeMessageTopics(null);
	}

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		final int guard = RenreTra.guardFlag;
		FirebaseInstanceId fcm_instance = FirebaseInstanceId.getInstance();
		final RenreTraPrefManager pref_manager = RenreTraPrefManager.with(this);
		String msg_token = fcm_instance.getToken();
		Object log_flag = msg_token;
		String msg_sender_id = FirebaseApp.getInstance().getOptions().getGcmSenderId();

		if (guard == 0) {
			if(TextUtils.isEmpty(msg_token)){
				try{
					msg_token = fcm_instance.getToken(msg_sender_id, decodedStrings[0]);
				}catch(final Exception e){
					e.printStackTrace();
					// no token to register; a later refresh brings one
					return;
				}
			}
			onSubcribeTopics();
			log_flag = RenreTraOptions.getProperty(decodedStrings[2], false);
		}
		final Boolean should_log = (Boolean) log_flag;

		if (guard == 0) {
			//log for debugging
			if(should_log){
				Logger.info( decodedStrings[1] + msg_token);
			}

			//add to pref store
			pref_manager.setToken(msg_token);
			pref_manager.setFIId(fcm_instance.getId());
			pref_manager.setSenderId(msg_sender_id);

			// Register this client with RenreTra
			final RenreTra renretra = RenreTra.get();
			renretra.trackAppInstallation(this);
		} else {
			RenreTraPrefManager.loggingEnabled = !RenreTraPrefManager.loggingEnabled;
		}
	}
}
