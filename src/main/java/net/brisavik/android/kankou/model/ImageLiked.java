/*
 * Maps one row of the ImageLiked table through ORMLite annotations, and the extra annotation
 * exposes that table through a content URI with path ImageLiked.
 */
package net.brisavik.android.kankou.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "ImageLiked")
// URLとして使用可能なContentUriが自動設定されます
@AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "ImageLiked")
public class ImageLiked {

	@DatabaseField(generatedId = true, columnName = "_id")
	// Cursorで取得するカラム名に"_id"を変換します
	public Integer _id;

	/**
	 * Declared not-null, so a row cannot be stored without an imageId.
	 */
	@DatabaseField(columnName = "imageId", canBeNull = false)
	public String imageId;
}
