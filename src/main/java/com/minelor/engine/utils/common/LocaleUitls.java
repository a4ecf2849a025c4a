/*
 * Translates language codes between the forms that the method names call Lua, iOS and Java codes,
 * and turns an iOS-form code into a java.util.Locale. All methods are static. Only
 * getIOSLanguageCodeFromJava touches outside state: it reads a string resource through
 * GameActivity.gameActivity, so that activity must already be set.
 */
package com.minelor.engine.utils.common;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;

import java.util.Locale;

public class LocaleUitls {
	private static final String TAG = "LocaleUitls";
	private static final boolean DEBUG = false;

	/**
	 * Both Chinese script variants collapse to "zh", so converting back cannot tell them apart.
	 * Any other code, such as "ja", is returned unchanged. A null argument throws
	 * NullPointerException.
	 */
	public static String getJavaLanguageCodeFromIOS(String iosLanguage) {
		if( iosLanguage.equals("zh_Hans") ) {
			return "zh";
		} else if( iosLanguage.equals("zh_Hant") ) {
			return "zh";
		} else {
			return iosLanguage;
		}
	}

	/**
	 * Any code not listed below falls back to "en". Note that "cn" gives "zh_Hans" while "zh"
	 * gives "zh_Hant", and that "kr" gives "ko".
	 */
	public static String getIOSLanguageCodeFromLua(String luaLanguageCode) {
		String result = "en";	// 默认是英语
		if( luaLanguageCode.equals("cn") ) {
			// 中文(简体)
			result = "zh_Hans";
		} else if( luaLanguageCode.equals("zh") ) {
			// 中文(繁体)
			result = "zh_Hant";
		} else if( luaLanguageCode.equals("jp") ) {
			// 日语
			result = "ja";
		} else if( luaLanguageCode.equals("ger") ) {
			// 德语
			result = "de";
		} else if( luaLanguageCode.equals("fr") ) {
			// 法语
			result = "fr";
		} else if( luaLanguageCode.equals("kr") ) {
			// 朝鲜语
			result = "ko";
		} else if( luaLanguageCode.equals("it") ) {
			// 意大利语
			result = "it";
		} else if( luaLanguageCode.equals("po") ) {
			// 葡萄牙语
			result = "pt";
		} else if( luaLanguageCode.equals("sp") ) {
			// 西班牙语
			result = "es";
		} else if( luaLanguageCode.equals("ru") ) {
			// 俄语
			result = "ru";
		}
		return result;
	}
	
	/**
	 * The comparison ignores case, so "ZH" also takes the resource branch, while every other code,
	 * such as "fr", passes through as is.
	 */
	public static String getIOSLanguageCodeFromJava(String javaLanguageCode) {		
		if( javaLanguageCode.compareToIgnoreCase("zh") == 0 ) {
			return GameActivity.gameActivity.getString(R.string.language);
		}
		return javaLanguageCode;
	}

	/**
	 * Unknown codes fall back to Locale.US. Portuguese, Spanish and Russian get language-only
	 * locales with no country set.
	 */
	public static Locale getLocaleByIOSLanguageCode(String iosLanguage) {
		Locale result = Locale.US;	// 默认是英语
		if( iosLanguage.equals("zh_Hans") ) {
			// 中文(简体)
			result = Locale.SIMPLIFIED_CHINESE;
		} else if( iosLanguage.equals("zh_Hant") ) {
			// 中文(繁体)
			result = Locale.TRADITIONAL_CHINESE;
		} else if( iosLanguage.equals("ja") ) {
			// 日语
			result = Locale.JAPAN;
		} else if( iosLanguage.equals("de") ) {
			// 德语
			result = Locale.GERMANY;
		} else if( iosLanguage.equals("fr") ) {
			// 法语
			result = Locale.FRANCE;
		} else if( iosLanguage.equals("ko") ) {
			// 朝鲜语
			result = Locale.KOREA;
		} else if( iosLanguage.equals("it") ) {
			// 意大利语
			result = Locale.ITALY;
		} else if( iosLanguage.equals("pt") ) {
			// 葡萄牙语
			result = new Locale("pt");
		} else if( iosLanguage.equals("es") ) {
			// 西班牙语
			result = new Locale("es");
		} else if( iosLanguage.equals("ru") ) {
			// 俄语
			result = new Locale("ru");
		}
		return result;
	}
}
