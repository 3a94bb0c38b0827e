/*
 * Interface holding two constants computed once, when IapStrings is initialized. keyTable is the
 * 51-string array that buildKeyTable returns, and ready holds the result of checkReady.
 */
package com.solsatra.android2d.iap;

public interface IapStrings {

	/**
	 * Interface fields are implicitly public static final, but the array elements can still be
	 * changed through keyTable, and every reader would see the change.
	 */
	String[] keyTable = buildKeyTable();
	static String[] buildKeyTable() {
		int[] codes = { 0xFFFFFFFF, 0xFFFFFFFE, 0xFFFFFFFD, 0xFFFFFFFC,
				0xFFFFFFFB, 0xFFFFFFFA };
		String[] table = new String[] { "zmzY0KLJSZ0", "y2ZCmSZKf1", "pmidz2",
				"avppxxZZ3", "rdcY2z4", "iuzcY2Q5", "ptBQGF2F6", "MSQ2chG7",
				"p23RF8", "pidXY2ZA9", "NIDxyz10", "pdtITK2FG11", "sscRMSZ12",
				"crKLJ2ZX13", "OIDDHJ14", "UIDZZYD15", "PTSSasKA16",
				"scnt12UIOQW17", "lvklorKZ18", "oitxiKLMzWq19", "lbltKZoJI20",
				"lmSZAEW21", "lurlZZZ22", "lcidADCZ23", "lpsrxJAKKXKX24",
				"lprprtJzSQ25", "lbrurXYz2D26", "lmtkzadWQ27", "ididaslx28",
				"ccurlxaad29", "azXAqudeCMZ2D30", "snXZcvKGF31",
				"pidZZZwqsFD2D32", "tZQADKFDgxx33", "wipdZZDY34",
				"IIPSgszdddK35", "hwpddFSzBC36", "so12ITTZZCbn37",
				"sonUTREzEt38", "txDQASXFVkd39", "ftXV34GKHx40",
				"rscnfXF3DZ41", "ryxSSAZ56PPQA42", "rsNODFXVFSzz43",
				"offpZZZpkxaR44", "skUgjPS45", "plfZhDKasd79IK46", "puar47",
				"shasw48", "ftpr49", "tuid50" };

		return table;
	}

	boolean ready = checkReady();

	/**
	 * Returns true on every call, so ready is always true.
	 */
	static boolean checkReady() {
		String[] firstGroup = { "2124", "2126", "2128", "2130", "3501", "3503",
				"3505", "3507", "3509", "3511" };

		String[] secondGroup = { "1152", "1154", "1049", "1156" };

		String[] thirdGroup = { "3477", "3479", "3481", "3483" };

		return true;
	}
}
