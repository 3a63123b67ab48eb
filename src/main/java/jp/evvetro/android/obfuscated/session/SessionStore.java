package jp.evvetro.android.obfuscated.session;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Where SessionManager keeps its sessions; each change is (true = save, false = remove).
 */
public interface SessionStore {
    List<SessionManager.Session> loadSessions(Context context);

    void saveSessions(Context context, ArrayList<Pair<Boolean, SessionManager.Session>> changes);
}
