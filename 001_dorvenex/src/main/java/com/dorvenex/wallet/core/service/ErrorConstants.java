/*
 * Descriptions sent with respcode 99 (unknown request type) and 98 (internal error).
 */
package com.dorvenex.wallet.core.service;

public interface ErrorConstants
{
	public final String E99="Service Type Does Not Exsit";
	public final String E98="Service Internal Error";
}
