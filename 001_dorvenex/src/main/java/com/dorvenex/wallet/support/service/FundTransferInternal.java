/*
 * Declares a class with no members of its own, so all its behaviour comes from TransactionsHelper
 * and the interfaces it implements.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.txn.TransactionsHelper;

public class FundTransferInternal  extends TransactionsHelper implements QueryBase,ErrorConstants{

}
