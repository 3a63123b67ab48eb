/*
 * Keeps an in-memory registry of base sessions and tag sessions, each indexed by type and then by
 * key, and turns reported sightings and departures into events. A base and a tag session are
 * linked when each lists the other's key in tagIds, and a tag session departs once no base lists
 * it. The first public call loads the stored sessions and repairs their links. Mutating calls
 * collect save (true) or delete (false) pairs and hand them to the store at the end. Public
 * methods are synchronized, so the maps are only touched under the instance lock.
 */
package jp.evvetro.android.obfuscated.session;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jp.evvetro.android.obfuscated.util.ListDiffs;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * セッションストア関連のシングルトン
 * 
 * シングルトンでしか使用しない。
 * 
 */
public final class SessionManager {
	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static SessionManager instance = new SessionManager();

	/**
	 * Base sessions, by type and then by key; putSession files a session here when tagged is
	 * false, and removeSession drops a per-type map once it empties.
	 */
	private final HashMap<SessionType, HashMap<String, Session>> sessions = new HashMap();

	/**
	 * Tag sessions, laid out the same way; a tag session's key is the tag id that base sessions
	 * list in their tagIds.
	 */
	private final HashMap<SessionType, HashMap<String, Session>> tagSessions = new HashMap();

	/**
	 * Stays null until the first initialize call, so its being set marks that loading has already
	 * run.
	 */
	private SessionStore store;

	/**
	 * One base or tag session. tagIds is never null after any constructor, holds keys of linked
	 * sessions of the other kind, and is changed in place by linkSessions and unlinkSessions.
	 */
	public static final class Session {
		public final List<String> tagIds;

		public Date arrivedAt;
		public Date lastSeenAt;
		public SessionType type;
		public String key;
		public String id;
		public Boolean tagged = false;

		/**
		 * Copies the given list, so later changes to the caller's list don't reach the session;
		 * null gives an empty list.
		 */
		public Session(SessionType type, String key, List<String> tagIds) {
			this.type = type;
			this.key = key;
			if (tagIds != null)
				tagIds = new ArrayList(tagIds);
			else {
				tagIds = new ArrayList();
			}
			this.tagIds = tagIds;
		}

		public Session(SessionType type, String key) {
			this.type = type;
			this.key = key;
			tagIds = new ArrayList();
		}

		/**
		 * Copies tagIds and both dates into new objects, so event snapshots stay as they were when
		 * the manager later changes the live session.
		 */
		public Session(Session session) {
			tagged = session.tagged;
			type = session.type;
			key = session.key;
			tagIds = new ArrayList(session.tagIds);
			id = session.id;
			Date date;

			date = session.arrivedAt;
			if (date != null)
				arrivedAt = new Date(date.getTime());
			date = session.lastSeenAt;
			if (date != null) {
				lastSeenAt = new Date(date.getTime());
			}
		}

	}

	/**
	 * In a snapshot of one change, session and type describe the session acted on, and tagSession
	 * and tagType hold the base session involved and the base's own action. For a base session's
	 * own event, both snapshots are of the base.
	 */
	public static final class SessionEvent {
		public SessionAction type;
		public SessionManager.Session session;
		public SessionAction tagType;
		public SessionManager.Session tagSession;
		
		@Override
		public final String toString(){
			return new StringBuilder().append(this.session.id).append("(")
					.append(this.session.tagged.booleanValue() ? "tagsession/" : "session/")
					.append(this.session.type.toString()).append("/")
					.append(this.session.key).append("/")
					.append(this.type.toString()).toString();
		}
	}
	
	public static SessionManager getInstance() {
		return instance ;
	}

	/**
	 * The body runs once, because store is assigned before loading and later calls stop at the
	 * first check. A null load result therefore leaves the maps empty for good.
	 */
	private void initialize(Context context) {
		if (store != null) {
			return;
		}
		store = new StoredSessionStore();

		List<Session> sessions = store.loadSessions(context);
		if(sessions == null) {
			return;
		}
		// clear state
		this.sessions.clear();
		this.tagSessions.clear();
		
		// load process sessions
		Iterator putItr = sessions.iterator();
		while (putItr.hasNext()) {
			Session session = (Session) putItr.next();
			if (session == null) {
				continue;
			}
			// Each session goes to the base or tag map by its tagged flag; a later session with
			// the same type and key replaces an earlier one.
			putSession(session);
		}
		
		// make sure every tag id of a base session has its tag session,
		// and drop tag sessions that no base session refers to
		ArrayList<Pair<Boolean, Session>> changes = new ArrayList();
		
		// all loaded tag sessions
		Set<Session> tagSessions = new HashSet();
		// Session doesn't override equals or hashCode, so this set compares by identity, which
		// matches the very objects held in the maps.
		for(HashMap<String, Session> sessionsByKey : this.tagSessions.values()) {
			if(sessionsByKey == null) {
				continue;
			}
			tagSessions.addAll(sessionsByKey.values());
		}
		
		Iterator linkItr = sessions.iterator();
		while (linkItr.hasNext()) {
			Session session = (Session) linkItr.next();
			if (session == null) {
				continue;
			}
			if (session.tagged.booleanValue() || session.tagIds == null || session.tagIds.size() == 0)
				continue;
			
			// Iterates a copy, so anything linkSessions appends to session.tagIds can't upset the
			// iterator.
			Iterator<String> tagItr = new ArrayList(session.tagIds).iterator();
			while (tagItr.hasNext()) {
				String tagId = tagItr.next();
				if (tagId == null) {
					continue;
				}
				
				Session tagSession = findSession(true, session.type, tagId);
				if (tagSession == null) {
					// missing tag session, create it
					tagSession = new Session(session.type, tagId);
					tagSession.id = UUID.randomUUID().toString();
					tagSession.tagged = true;
					putSession(tagSession);
					changes.add(new Pair(true, tagSession));
				}
				// Adds the base key to the tag's tagIds if it is absent, making the link two-way.
				linkSessions(session, tagSession);
				
				// still referenced, so keep it
				tagSessions.remove(tagSession);
			}
		}

		// remove tagsession which remained
		for(Session tagsession : tagSessions) {
			// Orphans are removed from memory and queued for deletion from the store.
			removeSession(tagsession);
			changes.add(new Pair(false, tagsession));
		}
		
		// All repairs and orphan deletions reach the store in one call; an empty list is passed
		// when nothing changed.
		store.saveSessions(context, changes);
	}

	/**
	 * Creates the per-type map on first use; a null session, or one without type or key, is
	 * ignored.
	 */
	private void putSession(Session session) {
		if(session == null) {
			return;
		}
		
		SessionType type = session.type;
		String key = session.key;
		if(type == null || key == null){
			return;
		}

		// find up session data
		HashMap<SessionType, HashMap<String, Session>> sessions = session.tagged ? tagSessions : this.sessions;
		HashMap<String, Session> sessionsByKey = (HashMap)sessions.get(type);
		if (sessionsByKey == null) {
			sessionsByKey = new HashMap();
			sessions.put(type, sessionsByKey);
		}
		sessionsByKey.put(key, session);
	}

	/**
	 * Returns null when the type has no map or the key is absent.
	 */
	private Session findSession(boolean tagged, SessionType sessionType,
			String key) {

		HashMap<SessionType, HashMap<String, Session>> sessions =
				tagged ? this.tagSessions : this.sessions;
		HashMap<String, Session> session = sessions.get(sessionType);

		if (session == null) {
			return null;
		}
		return session.get(key);
	}

	/**
	 * Both sessions are copied, so neither may be null, and events never share objects with the
	 * registry.
	 */
	private static SessionEvent newEvent(Session session, SessionAction type,
			Session tagSession, SessionAction tagType) {

		SessionManager.SessionEvent event = new SessionEvent();
		event.session = new Session(session);
		event.type = type;
		event.tagSession = new Session(tagSession);
		event.tagType = tagType;
		return event;
	}

	/**
	 * The link is two-way and idempotent: with base key A and tag key t1, A.tagIds gains t1 and
	 * t1.tagIds gains A, and a repeat call adds nothing because of the contains checks.
	 */
	private static void linkSessions(Session baseSession, Session linkingSession) {
		if (!baseSession.tagIds.contains(linkingSession.key)) {
			baseSession.tagIds.add(linkingSession.key);
		}

		if (!linkingSession.tagIds.contains(baseSession.key)) {
			linkingSession.tagIds.add(baseSession.key);
		}
	}

	/**
	 * Removes one occurrence of each key from the other's list; a key that isn't there is ignored.
	 */
	private static void unlinkSessions(Session baseSession,
			Session clearingSession) {

		baseSession.tagIds.remove(clearingSession.key);
		clearingSession.tagIds.remove(baseSession.key);
	}

	/**
	 * Dropping an emptied per-type map makes findSession and getSessions see no map for that type.
	 */
	private void removeSession(Session session) {
		SessionType type = session.type;
		String key = session.key;
		if(type == null) {
			return;
		}

		HashMap<SessionType, HashMap<String, Session>> sessions = session.tagged ? tagSessions : this.sessions;
		HashMap<String, Session> sessionsByKey = (HashMap)sessions.get(type);
		if (sessionsByKey == null) {
			return;
		}
		sessionsByKey.remove(key);
		if (sessionsByKey.size() == 0) {
			sessions.remove(type);
		}
	}

	/**
	 * Only updates lastSeenAt and records the event; nothing is queued for the store.
	 */
	private void addSightEvent(Session baseSession,
			SessionAction baseSessionAction, Session tagSession,
			ArrayList<SessionEvent> events) {

		tagSession.lastSeenAt = new Date();
		events.add(newEvent(tagSession, SessionAction.SIGHT,
				baseSession, baseSessionAction));
	}

	/**
	 * Takes the session out of the registry, records a DEPART event and queues its deletion.
	 */
	private void addDepartEvent(Session baseSession,
			SessionAction baseSessionAction, Session tagSession,
			ArrayList<SessionEvent> events, ArrayList<Pair<Boolean, Session>> changes) {

		removeSession(tagSession);
		events.add(newEvent(tagSession, SessionAction.DEPART,
				baseSession, baseSessionAction));
		changes.add(new Pair(Boolean.valueOf(false), tagSession));
	}

	private void addArriveEvent(Session baseSession,
			SessionAction baseSessionAction, Session tagSession,
			ArrayList<SessionEvent> events, ArrayList<Pair<Boolean, Session>> changes) {

		tagSession.arrivedAt = new Date();
		// lastSeenAt shares the arrivedAt Date object; sightings assign a new Date rather than
		// changing it, so arrivedAt keeps the arrival time.
		tagSession.lastSeenAt = tagSession.arrivedAt;
		// Every arrival gets a new id, so a session that departs and comes back has a different
		// id.
		tagSession.id = UUID.randomUUID().toString();
		putSession(tagSession);
		events.add(newEvent(tagSession, SessionAction.ARRIVE,
				baseSession, baseSessionAction));
		changes.add(new Pair(Boolean.valueOf(true), tagSession));
	}

	/**
	 * For each reported session that is a known base, the base departs, then each of its tags is
	 * unlinked and departs if left with no links. Example: tag t1 linked to A and B keeps [B] when
	 * A departs and stays; a tag linked only to A ends up with an empty list and departs. Unknown
	 * keys are skipped.
	 */
	private ArrayList<SessionEvent> processDepartures(Context context,
			List<Session> sessions) {

		ArrayList<Pair<Boolean, Session>> changes = new ArrayList();
		ArrayList<SessionEvent> events = new ArrayList();
		Iterator sessionItr = sessions.iterator();
		while (sessionItr.hasNext()) {
			Session session = (Session) sessionItr.next();
			if(session.type == null || session.key == null){
				continue;
			}
			
			Session baseSession = findSession(false, session.type, session.key);
			if (baseSession == null) {
				continue;
			}
			
			// The base leaves the registry first; the loop below still works through the local
			// reference.
			addDepartEvent(baseSession, SessionAction.DEPART,
					baseSession, events, changes);
			if (baseSession.tagIds == null) {
				continue;
			}
			if (baseSession.tagIds.size() == 0) {
				continue;
			}
			// A copy, since unlinkSessions removes from baseSession.tagIds during the loop.
			Iterator<String> tagItr = new ArrayList(baseSession.tagIds).iterator();
			while (tagItr.hasNext()) {
				String tagId = tagItr.next();
				Session tagSession = findSession(true, session.type, tagId);
				if (tagSession == null) {
					continue;
				}
				unlinkSessions(baseSession, tagSession);
				if (tagSession.tagIds.size() == 0) {
					addDepartEvent(baseSession, SessionAction.DEPART,
							tagSession, events, changes);
				}
			}
		}

		store.saveSessions(context, changes);
		return events;
	}

	/**
	 * Returns a new map, so callers changing its keys don't affect the registry, but the Session
	 * values are the live objects. A null context gives null and an unknown type an empty map.
	 */
	public final synchronized HashMap<String, Session> getSessions(Context context, SessionType sessionType) {

		if(context == null){
			return null;
		}
		initialize(context);
		HashMap<String, Session> sessionsByKey = sessions.get(sessionType);
		if (sessionsByKey != null) {
			return new HashMap(sessionsByKey);
		} 
		return new HashMap();
	}

	public final synchronized Session getSession(Context context, SessionType sessionType, String key) {

		if(context == null || sessionType == null || key == null){
			return null;
		}
		initialize(context);
		// Returns the live base session, not a copy; tag sessions are never returned here.
		return findSession(false, sessionType, key);
	}

	public final synchronized List<SessionEvent> departSessions(Context context, List<Session> sessions) {

		if(context == null || sessions==null || sessions.size() == 0){
			return null;
		}
		initialize(context);
		// The list is copied before processing; a null context or a null or empty list gives null
		// rather than an empty event list.
		return processDepartures(context, new ArrayList(sessions));
	}

	/**
	 * Removes every base and tag session of one type and queues each for deletion, producing no
	 * events.
	 */
	public final synchronized void clearSessions(Context context, SessionType sessionType) {
		if(context ==null || sessionType == null){
			return;
		}
		initialize(context);

		// collect target departure sessions list
		ArrayList<Pair<Boolean, Session>> changes = new ArrayList<>();
		HashMap<String, Session> sessionMap = sessions.get(sessionType);
		Collection<Session> typeSessions;
		if(sessionMap == null) {
			typeSessions = new HashSet<>();
		} else {
			// Copied into a set because removeSession changes the map whose values would otherwise
			// be iterated, which would throw ConcurrentModificationException.
			typeSessions = new HashSet<>(sessionMap.values());
		}
		
		for(Session session : typeSessions){
			removeSession(session);
			changes.add(new Pair(false, session));
		}

		HashMap<String, Session> tagSessionMap = tagSessions.get(sessionType);
		Collection<Session> typeTagSessions;
		if(tagSessionMap == null) {
			typeTagSessions = new HashSet<>();
		} else {
			typeTagSessions = new HashSet<>(tagSessionMap.values());
		}
		
		for(Session session : typeTagSessions){
			removeSession(session);
			changes.add(new Pair(false, session));
		}
		store.saveSessions(context, changes);
	}
	
	/**
	 * Each incoming session reports a type, a key and the tag ids now seen. An unknown base
	 * arrives and a known one is sighted; each reported tag is linked and arrives or is sighted.
	 * Ids in removes are unlinked, and a tag left with no links departs. Incoming objects are only
	 * read; the registry's own objects are changed, stored and copied into events.
	 */
	public final synchronized List<SessionEvent> updateSessions(Context context, List<Session> sessions) {
		if(context == null || sessions == null || sessions.size() == 0){
			return null;
		}
		initialize(context);

		ArrayList<Pair<Boolean, Session>> changes = new ArrayList();
		ArrayList<SessionEvent> events = new ArrayList();
		Iterator sessionItr = sessions.iterator();
		while (sessionItr.hasNext()) {
			Session session = (Session) sessionItr.next();
			if(session.type == null || session.key == null){
				continue;
			}
			
			// established
			Session baseSession = findSession(false, session.type, session.key);
			
			List<String> removes = new ArrayList();
			List<String> inserts = new ArrayList();
			
			//　検出タイプ:セット。すなわち対応セッション開始
			SessionAction baseSessionAction;
			if (baseSession == null) {
				baseSession = new Session(session.type, session.key);
				baseSessionAction = SessionAction.ARRIVE;
				// The new base is linked to its tags only in the loop below, so its ARRIVE
				// snapshot shows an empty tagIds list. The queued save holds the live object and
				// is written with the final links.
				addArriveEvent(baseSession, baseSessionAction,
						baseSession, events, changes);
				
				if(baseSession.tagIds != null) {
					inserts.addAll(baseSession.tagIds);
				}
				
			//　検出タイプ:永続。すなわちin解析
			} else {
				baseSessionAction = SessionAction.SIGHT;
				addSightEvent(baseSession, baseSessionAction, baseSession, events);
				// Fills inserts and removes from the known and reported tag lists; the base is
				// queued for saving only when either list is non-empty.
				ListDiffs.diff(baseSession.tagIds, session.tagIds, inserts, removes);
				if ((inserts.size() != 0) || (removes.size() != 0)) {
					changes.add(new Pair(Boolean.valueOf(true), baseSession));
				}
			}

			// process tagsession for insert
			Iterator<String> tagItr = new ArrayList(session.tagIds).iterator();
			while (tagItr.hasNext()) {
				String tagId = tagItr.next();
				if (tagId == null) {
					continue;
				}
				
				Session tagSession = findSession(true, session.type, tagId);
				if (tagSession == null) {
					// if not exist, make new session object
					tagSession = new Session(session.type, tagId);
					tagSession.tagged = true;
					// Linked before addArriveEvent, so the new tag's ARRIVE snapshot already lists
					// the base key.
					linkSessions(baseSession, tagSession);

					addArriveEvent(baseSession, baseSessionAction,
							tagSession, events, changes);
					
				// already exists
				} else {
					// Adds a link only where a side lacks it, e.g. a tag already linked to another
					// base also gains this one.
					linkSessions(baseSession, tagSession);
					addSightEvent(baseSession, baseSessionAction,
							tagSession, events);
				}
			}

			// process removing tagsession
			Iterator<String> removeItr = removes.iterator();
			while (removeItr.hasNext()) {
				String tagId = removeItr.next();

				if (tagId == null) {
					// A null id is only logged; findSession then returns null for it, and the else
					// branch drops null from the base list.
					Logger.debug();
				}

				Session tagSession = findSession(true, session.type, tagId);

				// remove tagsession
				if (tagSession != null) {

					unlinkSessions(baseSession, tagSession);
					// A tag still listed by other bases stays; it departs only once its own list
					// is empty.
					if (tagSession.tagIds.size() == 0) {
						addDepartEvent(baseSession, baseSessionAction,
								tagSession, events, changes);
					}
					
				// no tag session for this id, drop the stale id
				} else {
					baseSession.tagIds.remove(tagId);
				}
			}
		}

		// Queued pairs hold live objects that are read only here, so links added after a session
		// was queued are stored as well.
		store.saveSessions(context, changes);
		return events;
	}
}
