/*
 * Checks that removeCashcenters drops some branch entries from branchesdata and keeps the others
 * in their input order.
 */
package com.dorvenex.source.security;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class CheckSumTest {

	@Test
	public void removesCashCentreBranchesAndKeepsTheRest() {
		JSONObject branches = new JSONObject("{branchesdata:[{branchCode:'001',branchName:'MARINA'},{branchCode:'338',branchName:'APAPA'},"
				+ "{branchCode:'500',branchName:'IKEJA CASH CENTRE'},{branchCode:'098',branchName:'KANO'},{branchCode:'501',branchName:'ABUJA'}]}");
		// Of the five branches, only codes 001 and 501 are expected to remain.
		assertEquals("[{\"branchCode\":\"001\",\"branchName\":\"MARINA\"},{\"branchCode\":\"501\",\"branchName\":\"ABUJA\"}]",
				CheckSum.removeCashcenters(branches).getJSONArray("branchesdata").toString());
	}
}
