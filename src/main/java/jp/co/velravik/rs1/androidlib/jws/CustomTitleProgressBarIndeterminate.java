package jp.co.velravik.rs1.androidlib.jws;

/**
 * カスタムタイトルバーの不確定プログレスバーの状態を設定します。
 */
public interface CustomTitleProgressBarIndeterminate {

	/**
	 * カスタムタイトルバーの不確定プログレスバーの表示を切り替えます。
	 * 
	 * @param visible
	 *            表示する場合は true
	 */
	void setTitleProgressBarIndeterminateVisibility(boolean visible);

}
