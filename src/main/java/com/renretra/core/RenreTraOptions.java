package com.renretra.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renretra.util.AppUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is the config object that is passed to {@link RenreTra} to configure
 * various options.
 */
public final class RenreTraOptions {

	public static class Builder {
		private Context						context						= null;
		private EncryptorType				policyEncryptor				= EncryptorType.NONE;
		private boolean						policyData					= false;
		private boolean						retrieveDeviceId			= false;
		private boolean 					attachFirebaseApp 			= false;
		private boolean						enableLogging				= false;
		private String						devKey						= "";						
		private FirebaseOptions				firebaseOptions				= null; 
		private static final String[]		decodedStrings;

		/*
		 * Decodes the packed string table: the first segment has a known length,
		 * every following one is preceded by a char holding its length. Each
		 * segment is XOR-ed with a repeating seven-value key.
		 */
		static {
			final String[] strings = new String[5];
			int index = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunk = ';';
			int offset = -1;
			boolean lastPart = false;
			while (true) {
				final int start = offset + 1;
				final char[] chars = packed.substring(start, start + chunk).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int key;
					switch (j % 7) {
						case 0:
							key = 111;
							break;
						case 1:
							key = 97;
							break;
						case 2:
							key = 106;
							break;
						case 3:
							key = 112;
							break;
						case 4:
							key = 124;
							break;
						case 5:
							key = 63;
							break;
						default:
							key = 93;
							break;
					}
					chars[j] = (char) (key ^ chars[j]);
				}
				strings[index++] = new String(chars).intern();
				offset = start + chunk;
				if (offset < packedLength) {
					chunk = packed.charAt(offset);
				} else if (!lastPart) {
					lastPart = true;
					packed = "";
					packedLength = packed.length();
					chunk = 'q';
					offset = -1;
				} else {
					break;
				}
			}
			decodedStrings = strings;
		}
		
		public Builder(final Context context) {
			this.context = context;
			if (RenreTraPrefManager.loggingEnabled) {
				RenreTra.guardFlag++;
			}
		}

		/**
		 * When enabled, building the options initializes {@link FirebaseApp}
		 */
		public Builder attachFirebaseApp() {
			this.attachFirebaseApp = true;
			return this;
		}

		/**
		 * Builds the options object
		 */
		public RenreTraOptions build() {
			return new RenreTraOptions(this);
		}

		/**
		 * This will tell the sdk to enable logging
		 */
		public Builder enableLogging() {
			this.enableLogging = true;
			return this;
		}

		/**
		 * This will tell the sdk to enable policy data
		 */
		public Builder enablePolicyData() {
			this.policyData = true;
			return this;
		}

		/**
		 * This will tell the sdk to retrieve device id
		 * Only takes effect when the permission exists
		 */
		public Builder enableRetrieveDeviceId() {
			final int guard = RenreTra.guardFlag;
			final boolean has_permission = AppUtil.hasPermission(context, decodedStrings[4]);
			if (guard == 0) {
				if (has_permission) {
					retrieveDeviceId = true;
					return this;
				}
				Log.e(decodedStrings[1], decodedStrings[3]);
			}
			retrieveDeviceId = false;
			return this;
		}
		

		/**
		 * Your developer key
		 * 
		 * @param devKey
		 *            must not be empty
		 */
		public Builder withDevKey(final String devKey) {
			if (TextUtils.isEmpty(devKey)) {
				throw new NullPointerException(decodedStrings[2]);
			}
			this.devKey = devKey;
			return this;
		}

		/**
		 * <p>
		 * Set custom firebase configuration for this {@link RenreTra} instance.
		 * Requires {@link #attachFirebaseApp()} to be called first.
		 * </p>
		 * 
		 * <p>
		 * If a custom {@link FirebaseOptions} object is not provided, the
		 * default options will be used.
		 * </p>
		 * 
		 * @param options
		 *            A custom instance of {@link FirebaseOptions} used to
		 *            configure {@link FirebaseApp}.
		 */
		public Builder withFirebaseOptions(final FirebaseOptions options) {
			if(RenreTra.guardFlag == 0) {	
				if(!attachFirebaseApp){
					throw new RuntimeException(decodedStrings[0] + attachFirebaseApp);
				}
				this.firebaseOptions = options;
			}
			return this;
		}

		/**
		 * Sets the encryptor type used for policy data. Defaults to
		 * {@link EncryptorType#NONE}
		 * 
		 * @param encryptor
		 */
		public Builder withPolicyEncryptor(final EncryptorType encryptor) {
			policyEncryptor = encryptor;
			return this;
		}
	}

	private static final Map<String, Object> properties = new LinkedHashMap<>();
	
	private static final String[]			decodedStrings;

	/*
	 * Decodes the packed string table: the first segment has a known length,
	 * every following one is preceded by a char holding its length. Each
	 * segment is XOR-ed with a repeating seven-value key.
	 */
	static {
		final String[] strings = new String[5];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunk = '\u0019';
		int offset = -1;
		boolean lastPart = false;
		while (true) {
			final int start = offset + 1;
			final char[] chars = packed.substring(start, start + chunk).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
					case 0:
						key = 104;
						break;
					case 1:
						key = 105;
						break;
					case 2:
						key = 14;
						break;
					case 3:
						key = 13;
						break;
					case 4:
						key = 68;
						break;
					case 5:
						key = 14;
						break;
					default:
						key = 86;
						break;
				}
				chars[j] = (char) (key ^ chars[j]);
			}
			strings[index++] = new String(chars).intern();
			offset = start + chunk;
			if (offset < packedLength) {
				chunk = packed.charAt(offset);
			} else if (!lastPart) {
				lastPart = true;
				packed = "";
				packedLength = packed.length();
				chunk = '\u0019';
				offset = -1;
			} else {
				break;
			}
		}
		decodedStrings = strings;
	}

	/**
	 * Gets a property. Throws if the name is empty or the property does not
	 * exist.
	 * 
	 * Use if giving externals libraries integrating with this sdk access to a
	 * project's properties
	 * 
	 * @param propertyName
	 */
	public static Object getProperty(final String propertyName) {
		try {
			if (TextUtils.isEmpty(propertyName) || !properties.containsKey(propertyName)) throw new NullPointerException(decodedStrings[0]);
			return properties.get(propertyName);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Gets a property and provides a default value if the property does not
	 * exist.
	 * 
	 * Use if giving externals libraries integrating with this sdk access to a
	 * project's properties
	 * 
	 * @param propertyName
	 * @param defaultValue
	 */
	public static Object getProperty(final String propertyName, final Object defaultValue) {
		try {
			if (TextUtils.isEmpty(propertyName)) {
				throw new NullPointerException(decodedStrings[3]);
			}
			return !properties.containsKey(propertyName) ? defaultValue : properties.get(propertyName);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Helper class to set properties for anything
	 * 
	 * Give properties a key value name.
	 * 
	 * If the key exists, we overwrite the existing property.
	 * 
	 * An empty name or a null value is ignored.
	 * 
	 * @param propertyName
	 * @param value
	 */
	public static void setProperty(final String propertyName, final Object value) {
		try {
			if (!TextUtils.isEmpty(propertyName) && value != null) {
					properties.put(propertyName, value);
			}
		} catch (RuntimeException t) {
			throw t;
		}
	}

	private boolean				policyData				= false;
	private boolean				retrieveDeviceId		= false;
	private boolean				enableLogging			= false;
	private FirebaseOptions		firebaseOptions			= null;
	private EncryptorType		policyEncryptor			= EncryptorType.NONE;
	private String				devKey					= "";
	private boolean				attachFirebaseApp		= false;

	private RenreTraOptions() {
		throw new RuntimeException( decodedStrings[1]);
	}

	/**
	 * Constructor of options
	 * 
	 * @param builder
	 */
	private RenreTraOptions(final Builder builder) {
		final int guard = RenreTra.guardFlag;
		if (guard == 0) {
			if (builder == null)
				throw new NullPointerException( decodedStrings[4]);
			
			retrieveDeviceId	= builder.retrieveDeviceId;
			policyData			= builder.policyData;
			enableLogging		= builder.enableLogging;
			devKey				= builder.devKey;
			policyEncryptor		= builder.policyEncryptor;
			firebaseOptions 	= builder.firebaseOptions;
			attachFirebaseApp 	= builder.attachFirebaseApp;
			
			if(!attachFirebaseApp){
				return;
			}
		}

		if( firebaseOptions == null){
			Logger.info( decodedStrings[2]);
			FirebaseApp.initializeApp( builder.context);
			if (guard == 0) {
				return;
			}
		}
		FirebaseApp.initializeApp( builder.context, firebaseOptions);
	}

	/**
	 * Retrieves developer key
	 */
	public String getDevKey() {
		return devKey;
	}

	/**
	 * @return the options
	 */
	public FirebaseOptions getFirebaseOptions() {
		return firebaseOptions;
	}

	/**
	 * Retrieves policy encryptor
	 */
	public EncryptorType getPolicyEncryptor() {
		return policyEncryptor;
	}

	
	/**
	 * Tells you when firebase is attached
	 */
	public boolean isAttachFirebaseApp() {
		return attachFirebaseApp;
	}

	/**
	 * true if we want logging
	 */
	public boolean isEnableLogging() {
		return enableLogging;
	}

	/**
	 * Returns whether policy data is enabled
	 */
	public boolean isPolicyDataEnabled() {
		return policyData;
	}

	/**
	 * Returns value determining whether to retrieve device id
	 */
	public boolean isRetrieveDeviceIdEnabled() {
		return retrieveDeviceId;
	}
}
