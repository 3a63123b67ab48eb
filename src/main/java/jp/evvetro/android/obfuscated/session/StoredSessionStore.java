/*
 * Converts between manager sessions and stored Item records through ListStore. Loading maps each
 * Item to a Session, and saving maps each queued change to an Item while keeping its
 * save-or-delete flag.
 */
package jp.evvetro.android.obfuscated.session;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.evvetro.android.obfuscated.cache.ListStore;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.Item;
import jp.evvetro.android.obfuscated.util.DateUtil;

public final class StoredSessionStore implements SessionStore {

	@Override
	public final List<SessionManager.Session> loadSessions(Context context) {
		List<Item> items = ListStore.loadAll(context);
		// Passed on as null, which initialize takes as nothing to load.
		if (items == null) {
			return null;
		}
		List<SessionManager.Session> sessions = new ArrayList();
		Iterator itemItr = items.iterator();

		while (itemItr.hasNext()) {
			Item item = (Item) itemItr.next();
			SessionType type = SessionType.fromCode(item.type);
			// Items whose code fromCode doesn't know are skipped.
			if (type == null) {
				continue;
			}
			SessionManager.Session session = new SessionManager.Session(type, item.typeKey, item.relatTypeKeyList);
			// Each date is parsed in its own try, so a bad start time still lets the last-seen
			// time load; a failure is reported asynchronously and leaves that field null.
			try {
				session.arrivedAt = DateUtil.parseDate(item.startTime, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception ex) {
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(ex));
			}

			try {
				session.lastSeenAt = DateUtil.parseDate(item.lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception ex){
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(ex));
			}

			session.tagged = item.tagFlag;
			session.id = item.sessionId;
			sessions.add(session);
		}
		return sessions;
	}

	@Override
	public final void saveSessions(Context context, ArrayList<Pair<Boolean, SessionManager.Session>> changes) {
		ArrayList<Pair<Boolean, Item>> itemChanges = new ArrayList();
		Iterator changeItr = changes.iterator();

		while (changeItr.hasNext()) {
			Pair<Boolean, SessionManager.Session> pair = (Pair) changeItr.next();
			SessionManager.Session session = pair.second;
			Item item = new Item();
			item.tagFlag = session.tagged;
			// type must be set, since getCode is called on it.
			item.type = session.type.getCode();
			item.typeKey = session.key;
			item.sessionId = session.id;

			// The same pattern is used for reading, so times round-trip to the second and
			// milliseconds are dropped; null dates leave the item's time unset.
			if (session.arrivedAt != null) {
				item.startTime = DateUtil.formatDate(session.arrivedAt, "yyyy-MM-dd HH:mm:ss");
			}

			if (session.lastSeenAt != null) {
				item.lastUpdateTime = DateUtil.formatDate(session.lastSeenAt, "yyyy-MM-dd HH:mm:ss");
			}

			item.relatTypeKeyList = new ArrayList(session.tagIds);
			// The save-or-delete flag passes through unchanged, and all changes are applied in one
			// ListStore call.
			itemChanges.add(new Pair(pair.first, item));
		}
		ListStore.applyChanges(context, itemChanges);
	}
}
