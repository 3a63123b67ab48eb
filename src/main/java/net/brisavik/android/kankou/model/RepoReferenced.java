/*
 * Maps one row of the RepoReferenced table through ORMLite annotations, and the extra annotation
 * exposes it through a content URI.
 */
package net.brisavik.android.kankou.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "RepoReferenced")
// URLとして使用可能なContentUriが自動設定されます
@AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RepoReferenced")
public class RepoReferenced {

	@DatabaseField(generatedId = true, columnName = "_id")
	// Cursorで取得するカラム名に"_id"を変換します
	public Integer _id;

	/**
	 * Declared not-null, so a row needs a ryoteiId to be stored.
	 */
	@DatabaseField(columnName = "ryoteiId", canBeNull = false)
	public String ryoteiId;
}
