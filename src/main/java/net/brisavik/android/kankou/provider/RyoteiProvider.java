/*
 * Content provider that serves RyoteiDatabase tables through OrmLiteSimpleContentProvider, which
 * creates the helper named by getHelperClass and routes incoming URIs with the matcher installed
 * in onCreate. Each entity class gets two patterns: an empty path for the whole table and "#" for
 * a single row by numeric id, each with its own match code.
 */
package net.brisavik.android.kankou.provider;

import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

import net.brisavik.android.kankou.model.ImageLiked;
import net.brisavik.android.kankou.model.RepoReferenced;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.rest.RCommentList;
import net.brisavik.android.kankou.rest.RMasterInfo;
import net.brisavik.android.kankou.rest.RPickup;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiFavoriteList;
import net.brisavik.android.kankou.rest.RyoteiSearch;

/**
 * RYOTEI 用 ContentProvider
 */
public class RyoteiProvider extends OrmLiteSimpleContentProvider<RyoteiDatabase> {

	/**
	 * Authority name exposed as a public constant for building URIs addressed to this provider.
	 */
	public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";

	@Override
	protected Class<RyoteiDatabase> getHelperClass() {
		// Tells the base class which OrmLiteSqliteOpenHelper subclass to instantiate for database
		// access.
		return RyoteiDatabase.class;
	}

	@Override
	public boolean onCreate() {
		// Match codes must be unique across all registrations. Each pair here uses an odd code for
		// the directory pattern and the next even code for the item pattern, for example 9 and 10
		// for RMasterInfo.
		MatcherController matcherController = new MatcherController();
		// RMASTERINFO
		matcherController.add(RMasterInfo.class, MimeTypeVnd.SubType.DIRECTORY, "", 9);
		// "#" matches one numeric path segment, so a URI ending in /42 resolves to code 10 rather
		// than 9.
		matcherController.add(RMasterInfo.class, MimeTypeVnd.SubType.ITEM, "#", 10);
		// RYOTEISEARCH
		matcherController.add(RyoteiSearch.Ryotei.class, MimeTypeVnd.SubType.DIRECTORY, "", 17);
		matcherController.add(RyoteiSearch.Ryotei.class, MimeTypeVnd.SubType.ITEM, "#", 18);
		// RCOMMENTLIST
		matcherController.add(RCommentList.Review.class, MimeTypeVnd.SubType.DIRECTORY, "", 11);
		matcherController.add(RCommentList.Review.class, MimeTypeVnd.SubType.ITEM, "#", 12);
		// RYOTEI_CASSETTE
		matcherController.add(RyoteiCassetteList.Cassette.class, MimeTypeVnd.SubType.DIRECTORY, "", 19);
		matcherController.add(RyoteiCassetteList.Cassette.class, MimeTypeVnd.SubType.ITEM, "#", 20);
		matcherController.add(RyoteiCassetteList.CassetteContents.class, MimeTypeVnd.SubType.DIRECTORY, "", 21);
		matcherController.add(RyoteiCassetteList.CassetteContents.class, MimeTypeVnd.SubType.ITEM, "#", 22);
		matcherController.add(RyoteiCassetteList.CassetteImage.class, MimeTypeVnd.SubType.DIRECTORY, "", 23);
		matcherController.add(RyoteiCassetteList.CassetteImage.class, MimeTypeVnd.SubType.ITEM, "#", 24);
		// RYOTEI_FAVORITE
		matcherController.add(RyoteiFavoriteList.RyoteiFavorite.class, MimeTypeVnd.SubType.DIRECTORY, "", 13);
		matcherController.add(RyoteiFavoriteList.RyoteiFavorite.class, MimeTypeVnd.SubType.ITEM, "#", 14);
		// RPICKUP_TABLE
		matcherController.add(RPickup.class, MimeTypeVnd.SubType.DIRECTORY, "", 15);
		matcherController.add(RPickup.class, MimeTypeVnd.SubType.ITEM, "#", 16);		
		// REPO_REFERENCED_TABLE
		matcherController.add(RepoReferenced.class, MimeTypeVnd.SubType.DIRECTORY, "", 3);
		matcherController.add(RepoReferenced.class, MimeTypeVnd.SubType.ITEM, "#", 4);
		// IMAGE_LIKED_TABLE
		matcherController.add(ImageLiked.class, MimeTypeVnd.SubType.DIRECTORY, "", 1);
		matcherController.add(ImageLiked.class, MimeTypeVnd.SubType.ITEM, "#", 2);
		// HOTEL_TABLE
		matcherController.add(HotelSearch.Hotel.class, MimeTypeVnd.SubType.DIRECTORY, "", 7);
		matcherController.add(HotelSearch.Hotel.class, MimeTypeVnd.SubType.ITEM, "#", 8);

		// Must be set before returning, because the base class routes every request through this
		// controller.
		setMatcherController(matcherController);
		// Returning true reports that the provider loaded successfully.
		return true;
	}

}
