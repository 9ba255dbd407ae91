package com.dorvenex.wallet.support.service;

import java.security.SecureRandom;

public class CommonHelper {
	private static final SecureRandom RANDOM = new SecureRandom();

	// a random number of exactly the given count of digits, left-padded with zeros
	public static String createRandomNumber(long digits) {
		long bound = (long) Math.pow(10, digits);
		return CardlessWithdwral.justtify((int) digits, '0', String.valueOf(Math.floorMod(RANDOM.nextLong(), bound)));
	}
}
