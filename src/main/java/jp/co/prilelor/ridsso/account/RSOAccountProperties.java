/*
 * Holds the account type string that both repositories use to query and add accounts.
 */
package jp.co.prilelor.ridsso.account;

/**
 * アカウントで使う値を持つクラスです。
 */
public final class RSOAccountProperties {

  /**
   * アカウントタイプを示す値です。
   */
  public static final String ACCOUNT_TYPE = "jp.co.solnevan";

  private RSOAccountProperties() {
  }
}
