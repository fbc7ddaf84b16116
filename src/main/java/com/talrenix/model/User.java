/*
 * Keeps the signed-in user's id, login, password, token, partner id and shop and favourites flags,
 * and stores them in the private SharedPreferences file "CDL" under the keys declared below.
 * setPlainPassword stores the PasswordCipher output in the password field, and getPlainPassword
 * decrypts it. loadUserFromDisk and saveUserOnDisk map each field to one key. deleteUser clears
 * both the stored copy and the in-memory one, and updateTokenOnDisk rewrites only the token.
 */
package com.talrenix.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import com.talrenix.TalrenixApp;
import com.talrenix.utils.LogUtil;

import unnamed.PasswordCipher;

public class User implements Serializable {
	private static final String PREFS_KEY_FAVOURITES_ALLOWED = "favourites_allowed";
	private static final String PREFS_KEY_LOGIN = "login";
	private static final String PREFS_KEY_PASSWORD = "password";
	private static final String PREFS_KEY_USER_ID = "userid";
	private static final String PREFS_KEY_TOKEN = "token";
	private static final String PREFS_KEY_PARTNER_ID = "idPartner";
	private static final String PREFS_KEY_SHOP_ALLOWED = "shop_allowed";

	@SuppressLint("CommitPrefEdits")
	public static void cipherSavedPassword( Context context ) {
		// Encrypts whatever is stored under the password key and writes it back with a blocking
		// commit. If nothing is stored, nothing happens; if encryption returns null, the stored
		// value is left as it was and an error is logged.
		SharedPreferences preferences = context.getSharedPreferences( "CDL", Context.MODE_PRIVATE );
		String password = preferences.getString( PREFS_KEY_PASSWORD, null );
		if ( password != null ) {
			String encryptedPassword = PasswordCipher.encrypt( password );
			if ( encryptedPassword != null ) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString( PREFS_KEY_PASSWORD, encryptedPassword ).commit();
			} else {
				LogUtil.e( "Error encrypting password", new Exception( "Error encrypting password" ) );
			}
		}
	}

	public static void deleteUserFromDisk() {
		// Uses the application context from TalrenixApp instead of a parameter, and commit blocks
		// until the removals are written.
		SharedPreferences.Editor editor = TalrenixApp.Companion.getContext().getSharedPreferences( "CDL", Context.MODE_PRIVATE ).edit();
		editor.remove( PREFS_KEY_PASSWORD );
		editor.remove( PREFS_KEY_LOGIN );
		editor.remove( PREFS_KEY_USER_ID );
		editor.remove( PREFS_KEY_PARTNER_ID );
		editor.remove( PREFS_KEY_TOKEN );
		editor.remove( PREFS_KEY_SHOP_ALLOWED );
		editor.remove( PREFS_KEY_FAVOURITES_ALLOWED );
		editor.commit();
	}

	public static int getUserIdFromDisk( Context context ) {
		// A null context gives 0, the same result as a missing key.
		if ( context == null ) {
			return 0;
		}
		SharedPreferences preferences = context.getSharedPreferences( "CDL", Context.MODE_PRIVATE );
		return preferences.getInt( PREFS_KEY_USER_ID, 0 );
	}

	private int userId = 0;

	private String login = "";

	private String password = "";

	private String idPartner = "";

	private boolean shopAllowed = true;
	private boolean favouritesAllowed = true;

	private String token = "";

	public void deleteUser() {
		deleteUserFromDisk();
		// Resets every field to the same values as its declaration, so the in-memory user matches
		// a freshly built one.
		userId = 0;
		login = "";
		password = "";
		token = "";
		idPartner = "";
		shopAllowed = true;
		setFavouritesAllowed( true );
	}

	public String getLogin() {
		return login;
	}

	public String getPlainPassword() {
		// Returns "" both when password is null and when decryption fails, so callers cannot tell
		// these cases from an empty password.
		String plainPassword = "";
		if ( password != null ) {
			plainPassword = PasswordCipher.decrypt( password );
			if ( plainPassword == null ) {
				plainPassword = "";
				LogUtil.e( "Error decrypting password", new Exception( "Error decrypting password" ) );
			}
		}
		return plainPassword;
	}

	public String getToken() {
		return token;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isFavouritesAllowed() {
		return favouritesAllowed;
	}

	public boolean isShopAllowed() {
		return shopAllowed;
	}

	public void loadUserFromDisk( Context context ) {
		if ( context == null ) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences( "CDL", Context.MODE_PRIVATE );
		// Missing keys fall back to the field defaults; with nothing saved you get userId 0, empty
		// strings and both flags true.
		userId = preferences.getInt( PREFS_KEY_USER_ID, 0 );
		login = preferences.getString( PREFS_KEY_LOGIN, "" );
		password = preferences.getString( PREFS_KEY_PASSWORD, "" );
		token = preferences.getString( PREFS_KEY_TOKEN, "" );
		idPartner = preferences.getString( PREFS_KEY_PARTNER_ID, "" );
		shopAllowed = preferences.getBoolean( PREFS_KEY_SHOP_ALLOWED, true );
		setFavouritesAllowed( preferences.getBoolean( PREFS_KEY_FAVOURITES_ALLOWED, true ) );
	}

	public void saveUserOnDisk( Context context ) {
		if ( context == null ) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences( "CDL", Context.MODE_PRIVATE ).edit();
		editor.putInt( PREFS_KEY_USER_ID, userId );
		editor.putString( PREFS_KEY_LOGIN, login );
		// Saves the password field exactly as it is held. apply writes in the background, unlike
		// the blocking commit in deleteUserFromDisk.
		editor.putString( PREFS_KEY_PASSWORD, password );
		editor.putString( PREFS_KEY_TOKEN, token );
		editor.putString( PREFS_KEY_PARTNER_ID, idPartner );
		editor.putBoolean( PREFS_KEY_SHOP_ALLOWED, shopAllowed );
		editor.putBoolean( PREFS_KEY_FAVOURITES_ALLOWED, favouritesAllowed );
		editor.apply();
	}

	public void setFavouritesAllowed( boolean favouritesAllowed ) {
		this.favouritesAllowed = favouritesAllowed;
	}

	/**
	 * @param idPartner
	 *            the idPartner to set
	 */
	public void setIdPartner( String idPartner ) {
		this.idPartner = idPartner;
	}

	public void setLogin( String login ) {
		this.login = login;
	}

	public void setPlainPassword( String password ) {
		// If encryption returns null, the previous password is kept and only an error is logged.
		String encryptedPassword = PasswordCipher.encrypt( password );
		if ( encryptedPassword != null ) {
			this.password = encryptedPassword;
		} else {
			LogUtil.e( "Error encrypting password", new Exception( "Error encrypting password" ) );
		}
	}

	public void setShopAllowed( boolean shopAllowed ) {
		this.shopAllowed = shopAllowed;
	}

	public void setToken( String token ) {
		this.token = token;
	}

	public void setUserId( int userId ) {
		this.userId = userId;
	}

	public String toString() {
		// The password is left out of this text; only the id, login, flags, partner id and token
		// are included.
		String result = "User. Id: " + userId + ". Login: " + login;
		result +='\n'+ "Shop allowed: " + shopAllowed + ". Favourites allowed: " + favouritesAllowed + ". PartnerId: " + idPartner;
		result +='\n'+ "Token: " + token;
		return result;
	}

	public void updateTokenOnDisk( Context context ) {
		if ( context == null ) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences( "CDL", Context.MODE_PRIVATE ).edit();
		// Only the token key is rewritten; every other stored key is left unchanged.
		editor.putString( PREFS_KEY_TOKEN, token );
		editor.apply();
	}

}
