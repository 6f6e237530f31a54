/* Stand-in for Firebase's Query (see FirebaseDatabase in this folder): a path, and the child its children are ordered by. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /**
     * Calling this on an already ordered query just replaces the order, whereas Firebase throws
     * when orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(listener, false, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(listener, true, false));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(listener, false, true));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener, true);
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(getRef(), value, orderBy);
    }

    /**
     * One listener on this query's path, of values or of children (one object may be both); once:
     * it hears the value at registration and nothing after.
     */
    class Registration {
        final Object listener;
        final boolean once;
        final boolean children;
        final String path = Query.this.path;
        boolean active = true;

        Registration(Object listener, boolean once, boolean children) {
            this.listener = listener;
            this.once = once;
            this.children = children;
        }

        /**
         * onChildMoved is never called, though Firebase calls it when a change moves a child to a
         * new place in the order.
         */
        void fire(Object before, Object after) {
            if (!children) {
                ((ValueEventListener) listener).onDataChange(snapshot(after));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
            for (DataSnapshot child : snapshot(before).getChildren()) {
                if (!(after instanceof Map) || !((Map<?, ?>) after).containsKey(child.getKey())) {
                    childListener.onChildRemoved(child);
                }
            }
            String previous = null;
            for (DataSnapshot child : snapshot(after).getChildren()) {
                if (!old.containsKey(child.getKey())) {
                    childListener.onChildAdded(child, previous);
                } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                    childListener.onChildChanged(child, previous);
                }
                previous = child.getKey();
            }
        }
    }
}
