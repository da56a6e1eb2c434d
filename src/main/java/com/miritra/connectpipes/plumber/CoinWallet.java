package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one balance per wallet name, each in its own preferences file.
 */
public class CoinWallet {
	
	private String walletName;
	private Context context;
	private int coins;
	private final String  prefsName;
	private final String coinsKey; 
	
	public CoinWallet(String walletName, Context context, int startCoins){
		System.out.println("COINS = startCoins" + startCoins);
		this.walletName = walletName;
		this.context = context;
		coins = startCoins;
		// The separator here is a one-dot leader, not an ASCII period. Any other code reading
		// these keys must use the same character.
		prefsName = walletName + "․wallet_preference_name";
		coinsKey = walletName + "․wallet.coins";
		loadCoins();
	}
	
	public CoinWallet(String walletName, Context context){
		this(walletName,context, 0);
	}
	
	public void loadCoins(){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A stored balance takes precedence over startCoins. Saving right away stores the start
		// value on first use.
		coins = prefs.getInt(coinsKey, coins);
		System.out.println("COINS = " + coins);
		saveCoins();
	}
	
	public synchronized void addCoins(int addedCoins){
		System.out.println("COINS___ coins = " + addedCoins);
		// Zero and negative amounts are ignored.
		if(addedCoins>0){
			coins+=addedCoins;
			saveCoins();
		}
	}
	
	/**
	 * @param cost coins quantity that one of the threads wants to spend.
	 * @return returns true, if coins are enough, spend them and 
	 	       returns false if not and doesn't spend coins.
	 */
	public synchronized boolean spendCoins(int cost){
		if(canSpend(cost)){
			coins-=cost;
			saveCoins();
			return true;
		}
		return false;
	}
	
	/**
	 * Rejecting a negative cost keeps spendCoins from raising the balance.
	 */
	public synchronized boolean canSpend(int cost){
		return cost >= 0 && cost <= coins ;
	}
	
	public synchronized void saveCoins(){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(coinsKey, coins);
		prefsEditor.apply();
	}
	
	public synchronized int getCoins(){
		return coins;
	}
	
	/**
	 * Plays the coin reward sound while the sound is on.
	 */
	public void showReward(){
		if(GamePrefs.isSoundOn(context))
			SoundManager.getInstance(context).playCoinSound();
	}
}
