/*
 * Keeps Android string resource ids for five ad-related messages, one int array per message,
 * alongside a list of language codes and two public static ad flags that start false. All six
 * arrays hold 21 entries in the same order, so a language's position in languageCode picks its
 * entry in every text array.
 */
package com.solsatra.android.GAND.GloftLCEF;

import com.solsatra.android.ANMP.GloftLBCR.R;

public final class AdsStringTable
{
	/**
	 * Process-wide state: both flags are public and static, so any class can change them, and they
	 * stay false until something does.
	 */
	public static boolean adsEnabled = false;
	public static boolean adsShown = false;
	
	/**
	 * Positions 13 and 14 (CZ, NL) reuse the EN resource and position 20 (ES) reuses SP, while
	 * positions 5 and 6 both point at the BR resource, so these languages share text.
	 */
	private static final int[] cannotGoBackTexts = new int[]{
		
		R.string.ADS_CANNOT_GO_BACK_EN,
		R.string.ADS_CANNOT_GO_BACK_DE,
		R.string.ADS_CANNOT_GO_BACK_FR,
		R.string.ADS_CANNOT_GO_BACK_IT,
		R.string.ADS_CANNOT_GO_BACK_SP,
		R.string.ADS_CANNOT_GO_BACK_BR,
		R.string.ADS_CANNOT_GO_BACK_BR,
		R.string.ADS_CANNOT_GO_BACK_JP,
		R.string.ADS_CANNOT_GO_BACK_CN,
		R.string.ADS_CANNOT_GO_BACK_KR,
		R.string.ADS_CANNOT_GO_BACK_RU,
		R.string.ADS_CANNOT_GO_BACK_TR,
		R.string.ADS_CANNOT_GO_BACK_PL,
		R.string.ADS_CANNOT_GO_BACK_EN,
		R.string.ADS_CANNOT_GO_BACK_EN,
		R.string.ADS_CANNOT_GO_BACK_TH,
		R.string.ADS_CANNOT_GO_BACK_VI,
		R.string.ADS_CANNOT_GO_BACK_AR,
		R.string.ADS_CANNOT_GO_BACK_ID,
		R.string.ADS_CANNOT_GO_BACK_ZT,
		R.string.ADS_CANNOT_GO_BACK_SP
	};

	/**
	 * Defines the index order for every text array; adding a language means inserting at the same
	 * position in all five arrays, or every later entry lines up with the wrong language.
	 */
	private static final String[] languageCode = new String[] {
		"EN", "DE", "FR", "IT", "SP", 
		"BR", "BR", "JP", "CN", "KR",
		"RU", "TR", "PL", "CZ", "NL",
		"TH", "VI", "AR", "ID", "ZT",
		"ES",
	};
	
	/**
	 * Same 21-slot order and the same EN and SP reuse as the array above.
	 */
	private static final int[] okButtonTexts = new int[]
	{
		R.string.ADS_OK_EN,
		R.string.ADS_OK_DE,
		R.string.ADS_OK_FR,
		R.string.ADS_OK_IT,
		R.string.ADS_OK_SP,
		R.string.ADS_OK_BR,
		R.string.ADS_OK_BR,
		R.string.ADS_OK_JP,
		R.string.ADS_OK_CN,
		R.string.ADS_OK_KR,
		R.string.ADS_OK_RU,
		R.string.ADS_OK_TR,
		R.string.ADS_OK_PL,
		R.string.ADS_OK_EN,
		R.string.ADS_OK_EN,
		R.string.ADS_OK_TH,
		R.string.ADS_OK_VI,
		R.string.ADS_OK_AR,
		R.string.ADS_OK_ID,
		R.string.ADS_OK_ZT,
		R.string.ADS_OK_SP,
	};
	
		
	/**
	 * Follows the languageCode order slot for slot, so a dropped entry would shift every later
	 * language onto the wrong text.
	 */
	private static final int[] netErrorTexts = new int[]
	{
		R.string.ADS_NETERROR_EN,
		R.string.ADS_NETERROR_DE,
		R.string.ADS_NETERROR_FR,
		R.string.ADS_NETERROR_IT,
		R.string.ADS_NETERROR_SP,
		R.string.ADS_NETERROR_BR,
		R.string.ADS_NETERROR_BR,
		R.string.ADS_NETERROR_JP,
		R.string.ADS_NETERROR_CN,
		R.string.ADS_NETERROR_KR,
		R.string.ADS_NETERROR_RU,
		R.string.ADS_NETERROR_TR,
		R.string.ADS_NETERROR_PL,
		R.string.ADS_NETERROR_EN,
		R.string.ADS_NETERROR_EN,
		R.string.ADS_NETERROR_TH,
		R.string.ADS_NETERROR_VI,
		R.string.ADS_NETERROR_AR,
		R.string.ADS_NETERROR_ID,
		R.string.ADS_NETERROR_ZT,
		R.string.ADS_NETERROR_SP,
	};
	
	/**
	 * Same 21-slot layout; index i is the text for languageCode[i].
	 */
	private static final int[] noFreeCashTexts = new int[]
	{
		R.string.ADS_NOFREECASH_EN,
		R.string.ADS_NOFREECASH_DE,
		R.string.ADS_NOFREECASH_FR,
		R.string.ADS_NOFREECASH_IT,
		R.string.ADS_NOFREECASH_SP,
		R.string.ADS_NOFREECASH_BR,
		R.string.ADS_NOFREECASH_BR,
		R.string.ADS_NOFREECASH_JP,
		R.string.ADS_NOFREECASH_CN,
		R.string.ADS_NOFREECASH_KR,
		R.string.ADS_NOFREECASH_RU,
		R.string.ADS_NOFREECASH_TR,
		R.string.ADS_NOFREECASH_PL,
		R.string.ADS_NOFREECASH_EN,
		R.string.ADS_NOFREECASH_EN,
		R.string.ADS_NOFREECASH_TH,
		R.string.ADS_NOFREECASH_VI,
		R.string.ADS_NOFREECASH_AR,
		R.string.ADS_NOFREECASH_ID,
		R.string.ADS_NOFREECASH_ZT,
		R.string.ADS_NOFREECASH_SP,
	};
	
	/**
	 * Last of the five parallel arrays, kept in the same order as languageCode.
	 */
	private static final int[] loadingTexts = new int[]
	{
		R.string.ADS_LOADING_EN,
		R.string.ADS_LOADING_DE,
		R.string.ADS_LOADING_FR,
		R.string.ADS_LOADING_IT,
		R.string.ADS_LOADING_SP,
		R.string.ADS_LOADING_BR,
		R.string.ADS_LOADING_BR,
		R.string.ADS_LOADING_JP,
		R.string.ADS_LOADING_CN,
		R.string.ADS_LOADING_KR,
		R.string.ADS_LOADING_RU,
		R.string.ADS_LOADING_TR,
		R.string.ADS_LOADING_PL,
		R.string.ADS_LOADING_EN,
		R.string.ADS_LOADING_EN,
		R.string.ADS_LOADING_TH,
		R.string.ADS_LOADING_VI,
		R.string.ADS_LOADING_AR,
		R.string.ADS_LOADING_ID,
		R.string.ADS_LOADING_ZT,
		R.string.ADS_LOADING_SP,
	};
}
