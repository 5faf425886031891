package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DataSnapshot (not on the registry): an unchanging node
// of the in-process tree (see JsonTree) with its key; a missing node gives an empty snapshot.

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The value as a bean, Map, List, String, Long, Integer, Double, Boolean...; null if missing. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) JsonTree.convert(node, valueType);
    }

    /** Map, List, String, Long, Double or Boolean; null if missing. */
    public Object getValue() {
        return JsonTree.plain(node);
    }

    /** In key order. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    /**
     * Path characters are not checked here, unlike the SDK, which throws DatabaseException for
     * '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        String childKey = key;
        Object childNode = node;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                childKey = segment;
                childNode = childNode instanceof Map ? ((Map<?, ?>) childNode).get(segment) : null;
            }
        }
        return new DataSnapshot(childKey, childNode);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
