/*
 * isCustomerExists returns false for every mobile number without consulting anything.
 */
package com.dorvenex.wallet.support.service;

public class CustomerInformation {
	
	public static boolean isCustomerExists(String mobileno)
	{
		boolean status=false;
		
		return status;
		
	}
}
