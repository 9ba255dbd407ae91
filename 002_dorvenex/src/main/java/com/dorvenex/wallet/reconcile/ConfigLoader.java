/*
 * Declares an empty class in the reconcile package, with no members.
 */
package com.dorvenex.wallet.reconcile;

public class ConfigLoader {

}
