// Stand-in for the messenger framework's NotificationCenter: observers per id, called when a notification is posted.
package org.telegram.android;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter Instance = new NotificationCenter();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    public static NotificationCenter getInstance() {
        return Instance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> lista = observers.get(id);
        if (lista == null) {
            observers.put(id, lista = new ArrayList<>());
        }
        if (!lista.contains(observer)) {
            lista.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> lista = observers.get(id);
        if (lista != null) {
            lista.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> lista = observers.get(id);
        if (lista != null) {
            for (NotificationCenterDelegate observer : new ArrayList<>(lista)) {
                observer.didReceivedNotification(id, args);
            }
        }
    }
}
