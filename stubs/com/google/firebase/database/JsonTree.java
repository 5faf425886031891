/*
 * JsonTree is the in-memory store and serialization layer of the Firebase Realtime Database stub.
 * FirebaseDatabase keeps its whole state as one root node, replaces a path with put, which copies
 * the maps along it, and reads it with get. DatabaseReference.setValue turns Java values into
 * nodes with toNode. DataSnapshot turns nodes back into Java values with plain or convert. For
 * bean classes, both directions go through Bean, which finds a class's getters, setters and fields
 * by reflection and caches the result per class.
 */
package com.google.firebase.database;

// Helper of the Firebase Realtime Database stand-in (not on the registry): the JSON tree, its file
// form, and the mapping between tree nodes and Java values and beans, following the real SDK.
// A node is null (missing), a String, Long, Double or Boolean leaf, or a non-empty TreeMap in
// Firebase key order; lists are stored as maps with keys "0", "1", ...

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class JsonTree {

    private JsonTree() {
    }

    /** Keys that are 32-bit integers first, numerically, then the others lexicographically. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) {
            int c = ia.equals(ib) ? Integer.compare(a.length(), b.length()) : Integer.compare(ia, ib);
            return c != 0 ? c : a.compareTo(b);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static Integer intKey(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        if (key.length() == start || key.length() > 11) {
            return null;
        }
        long value = 0;
        for (int i = start; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            value = value * 10 + (c - '0');
        }
        value = start == 1 ? -value : value;
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }

    /** Keys must not contain '/', '.', '#', '$', '[' or ']'. */
    static boolean isValidKey(String key) {
        for (char c : key.toCharArray()) {
            if (".#$[]/".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    //region Tree

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of node with value (null: nothing) at path[i..]; empty maps are pruned. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Unlike the real SDK, whose data lives on the server and in the SDK's own local cache, this
     * stub loads the whole tree from one JSON file. If the file cannot be read, or holds anything
     * other than a JSON object, this throws IllegalStateException.
     */
    static Object load(File file) {
        try {
            return fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read the database file " + file, e);
        }
    }

    /**
     * FirebaseDatabase calls this after every change that alters the tree, so each write rewrites
     * the whole file as JSON indented by 2. An empty tree is written as "{}". The real SDK writes
     * no such file.
     */
    static void save(Object root, File file) {
        try {
            Object json = toJson(root);
            Files.write(file.toPath(), (json == null ? "{}" : ((JSONObject) json).toString(2))
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new DatabaseException("Can't write the database file " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
            return json == JSONObject.NULL ? null : json;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) {
            return node;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            object.put((String) e.getKey(), toJson(e.getValue()));
        }
        return object;
    }

    //endregion

    //region Java values to nodes

    /** The node for a value to write: beans by their properties, float as Double, List as map. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Collection && !(value instanceof List)) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                if (!isValidKey((String) e.getKey())) {
                    throw new DatabaseException("Invalid key: " + e.getKey()
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                putChild(map, (String) e.getKey(), e.getValue());
            }
        } else {
            Bean bean = Bean.of(value.getClass());
            for (String property : bean.names.values()) {
                putChild(map, property, bean.get(value, property));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    //endregion

    //region Nodes to Java values

    /** Firebase's array rule: all keys non-negative ints without leading zeros, max < 2 * count. */
    private static boolean isArray(Map<String, ?> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = key.length() > 1 && key.charAt(0) == '0' ? null : intKey(key);
            if (index == null || index < 0) {
                return false;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size();
    }

    private static List<Object> toList(Map<String, Object> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            int index = Integer.parseInt(e.getKey());
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, e.getValue());
        }
        return list;
    }

    /** HashMap / ArrayList (array-like maps) / String / Long / Double / Boolean, or null. */
    @SuppressWarnings("unchecked")
    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (isArray(map)) {
            List<Object> list = toList(map);
            list.replaceAll(JsonTree::plain);
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), plain(e.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (raw == List.class) {
                if (!(node instanceof Map) || !isArray((Map<String, Object>) node)) {
                    throw new DatabaseException("Expected a List while deserializing, but got a " + kind(node));
                }
                List<Object> list = toList((Map<String, Object>) node);
                list.replaceAll(child -> convert(child, args[0]));
                return list;
            }
            if (raw == Map.class) {
                if (args[0] != String.class) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                if (!(node instanceof Map)) {
                    throw new DatabaseException("Expected a Map while deserializing, but got a " + kind(node));
                }
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                    map.put(e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            throw new DatabaseException("Type not supported: " + type + ", please use List or Map");
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Type not supported: " + type);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return plain(node);
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (!(c == String.class ? node instanceof String : node instanceof Boolean)) {
                throw new DatabaseException("Failed to convert value of type " + kind(node) + " to " + c.getSimpleName());
            }
            return node;
        }
        if (c == Integer.class || c == int.class || c == Long.class || c == long.class
                || c == Double.class || c == double.class || c == Float.class || c == float.class) {
            if (!(node instanceof Long || node instanceof Double)) {
                throw new DatabaseException("Failed to convert a value of type " + kind(node) + " to " + c.getSimpleName());
            }
            Number n = (Number) node;
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + n
                            + ". Did you mean to use a long or double instead of an int?");
                }
                return n.intValue();
            }
            if (c == Long.class || c == long.class) {
                if (n.doubleValue() < Long.MIN_VALUE || n.doubleValue() > Long.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 64-bit long range: " + n
                            + ". Did you mean to use a double instead of a long?");
                }
                return n.longValue();
            }
            return c == Double.class || c == double.class ? n.doubleValue() : (Object) n.floatValue();
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (c.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + c.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + kind(node) + " to type " + c.getName());
        }
        return Bean.of(c).read((Map<String, Object>) node);
    }

    private static String kind(Object node) {
        return plain(node).getClass().getName();
    }

    //endregion

    /**
     * The properties of a bean class as Firebase finds them: public non-static non-transient
     * fields and public no-arg getX()/isX() methods (names with leading capitals lower-cased), not
     * annotated @Exclude; setX(one arg) methods and other fields of those properties are used to
     * read.
     */
    private static final class Bean {

        private static final Map<Class<?>, Bean> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        final Map<String, String> names = new HashMap<>();   // lower-case name -> property
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
        Constructor<?> constructor;

        static Bean of(Class<?> type) {
            Bean bean = CACHE.get(type);
            if (bean == null) {
                bean = new Bean(type);
                CACHE.put(type, bean);
            }
            return bean;
        }

        private Bean(Class<?> type) {
            this.type = type;
            for (Method m : type.getMethods()) {
                if ((m.getName().startsWith("get") || m.getName().startsWith("is"))
                        && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() != void.class && m.getParameterCount() == 0
                        && !m.isBridge() && !m.isAnnotationPresent(Exclude.class)) {
                    getters.put(add(propertyName(m.getName())), m);
                }
            }
            for (Field f : type.getFields()) {
                if (f.getDeclaringClass() != Object.class && !Modifier.isStatic(f.getModifiers())
                        && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    fields.put(add(f.getName()), f);
                }
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && !Modifier.isStatic(m.getModifiers())
                            && m.getReturnType() == void.class && m.getParameterCount() == 1
                            && !m.isAnnotationPresent(Exclude.class)) {
                        String name = propertyName(m.getName());
                        String known = names.get(name.toLowerCase(Locale.US));
                        if (known != null && !known.equals(name)) {
                            throw new DatabaseException("Found setter with invalid case-sensitive name: " + m.getName());
                        }
                        if (known != null && !setters.containsKey(name)) {
                            m.setAccessible(true);
                            setters.put(name, m);
                        }
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (names.containsKey(f.getName().toLowerCase(Locale.US)) && !fields.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
        }

        private String add(String name) {
            String old = names.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US));
            }
            return name;
        }

        private static String propertyName(String methodName) {
            char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        Object get(Object bean, String property) {
            try {
                Method getter = getters.get(property);
                return getter != null ? getter.invoke(bean) : fields.get(property).get(bean);
            } catch (ReflectiveOperationException e) {
                throw unwrap(e);
            }
        }

        /** A new instance (field initialisers stay as defaults) with the properties in node set. */
        Object read(Map<String, Object> node) {
            if (constructor == null) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor."
                        + " If you are using ProGuard, make sure these constructors are not stripped.");
            }
            try {
                Object bean = constructor.newInstance();
                for (Map.Entry<String, Object> e : node.entrySet()) {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null) {
                        field.set(bean, convert(e.getValue(), field.getGenericType()));
                    }
                    // else: no setter/field for this key; ignored, as the SDK does (it only logs)
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw unwrap(e);
            }
        }

        private static RuntimeException unwrap(ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}
