// Part of the stand-in for firebase-database: its mapping between Java objects and the JSON tree. Beans are
// read and written through public getters and fields, set through setters or fields of those properties,
// named by @PropertyName; keys without a property are logged unless the class has @IgnoreExtraProperties.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ClassMapper {
    private static final String TAG = "ClassMapper";
    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private ClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** The tree form of value: whole numbers as Long, other numbers as Double, ServerValue.TIMESTAMP as now. */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float)
                    || (d == Math.rint(d) && Math.abs(d) < 9.0E15);
            // The SDK refuses numbers other than Integer, Long, Float and Double. Here any other
            // Number goes through longValue, so a BigDecimal such as 2.7 is stored as the whole
            // number 2.
            return whole ? (Object) ((Number) value).longValue() : (Object) d;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return now;
        }
        Map<String, Object> entries = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // The SDK rejects maps with non-String keys, but here String.valueOf turns each
                // key into a String.
                entries.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                entries.put(String.valueOf(entries.size()), item);
            }
        } else {
            Bean bean = bean(value.getClass());
            for (String name : bean.properties.values()) {
                entries.put(name, bean.read(value, name));
            }
        }
        TreeMap<String, Object> node = new TreeMap<>(FirebaseDatabase.KEYS);
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object child = toTree(entry.getValue(), now);
            if (child != null) {
                node.put(entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** The node as the SDK's getValue() gives it: a List where all keys are small indexes, else a Map. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = children(node);
        int max = -1;
        for (String key : children.keySet()) {
            if (!key.matches("\\d{1,9}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(key));
        }
        if (max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> child : children.entrySet()) {
                list.set(Integer.parseInt(child.getKey()), toPlain(child.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }

    /** The node converted to type, as the SDK's CustomClassMapper does. */
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> child : expectMap(node, raw).entrySet()) {
                    // The declared key type is ignored here, whereas the SDK accepts only String
                    // keys for a parameterized Map.
                    map.put(child.getKey(), convert(child.getValue(), arguments[1]));
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object item : expectList(node, raw)) {
                    list.add(convert(item, arguments[0]));
                }
                return list;
            }
            type = raw;
        }
        if (!(type instanceof Class) || type == Object.class) {
            return toPlain(node);
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            Class<?> expected = c == String.class ? String.class : Boolean.class;
            if (!expected.isInstance(node)) {
                throw failed(node, c);
            }
            return node;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            return convertNumber(node, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            return toPlain(expectMap(node, c));
        }
        if (Collection.class.isAssignableFrom(c)) {
            return expectList(node, c);
        }
        if (c.isEnum() && node instanceof String) {
            return enumValue(c, (String) node);
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (!(node instanceof Map)) {
            throw failed(node, c);
        }
        return bean(c).create(children(node));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        // An unknown name throws IllegalArgumentException here, whereas the SDK throws a
        // DatabaseException.
        return Enum.valueOf((Class) c, name);
    }

    private static Object convertNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw failed(node, c);
        }
        Number n = (Number) node;
        double d = n.doubleValue();
        if (c == Integer.class || c == int.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d);
            }
            return n.intValue();
        }
        if (c == Long.class || c == long.class) {
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d);
            }
            return n.longValue();
        }
        if (c == Double.class || c == double.class) {
            return d;
        }
        if (c == Float.class || c == float.class) {
            return (float) d;
        }
        throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
    }

    private static Map<String, Object> expectMap(Object node, Class<?> target) {
        if (!(node instanceof Map)) {
            throw failed(node, target);
        }
        return children(node);
    }

    private static List<?> expectList(Object node, Class<?> target) {
        Object plain = toPlain(node);
        if (!(plain instanceof List)) {
            throw failed(node, target);
        }
        return (List<?>) plain;
    }

    private static DatabaseException failed(Object node, Class<?> target) {
        String from = node instanceof Map ? "java.util.Map" : node.getClass().getName();
        return new DatabaseException("Failed to convert value of type " + from + " to " + target.getSimpleName());
    }

    private static synchronized Bean bean(Class<?> c) {
        Bean bean = BEANS.get(c);
        if (bean == null) {
            bean = new Bean(c);
            BEANS.put(c, bean);
        }
        return bean;
    }

    /** The properties of one bean class, found as the SDK finds them. */
    private static final class Bean {
        final Class<?> type;
        /** Property names by their lower-case form. */
        final Map<String, String> properties = new LinkedHashMap<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Method method : type.getMethods()) {
                String name = method.getName();
                // Getters and fields marked @Exclude are kept here, but the SDK leaves them out.
                if ((name.startsWith("get") || name.startsWith("is")) && method.getParameterTypes().length == 0
                        && method.getReturnType() != void.class && method.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(method.getModifiers())) {
                    if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                        method.setAccessible(true);
                    }
                    getters.put(add(propertyName(method)), method);
                }
            }
            for (Field field : type.getFields()) {
                if (included(field)) {
                    if (!Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
                        field.setAccessible(true);
                    }
                    fields.put(add(propertyName(field)), field);
                }
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    String name = propertyName(method);
                    if (method.getName().startsWith("set") && method.getParameterTypes().length == 1
                            && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())
                            && properties.containsKey(name.toLowerCase()) && !setters.containsKey(name)) {
                        method.setAccessible(true);
                        setters.put(name, method);
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    String name = propertyName(field);
                    if (!Modifier.isStatic(field.getModifiers()) && properties.containsKey(name.toLowerCase())
                            && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
        }

        private String add(String name) {
            // When two property names differ only in case, they share one key and the later one
            // silently replaces the earlier, while the SDK throws a DatabaseException.
            properties.put(name.toLowerCase(), name);
            return name;
        }

        private static boolean included(Field field) {
            int modifiers = field.getModifiers();
            return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
        }

        private static String propertyName(Field field) {
            PropertyName annotation = field.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : field.getName();
        }

        /** The @PropertyName, or the method name without get/set/is and with its leading capitals lowered. */
        private static String propertyName(Method method) {
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            if (annotation != null) {
                return annotation.value();
            }
            String name = method.getName();
            char[] chars = name.substring(name.startsWith("is") ? 2 : name.length() >= 3 ? 3 : 0).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        Object read(Object object, String name) {
            try {
                Method getter = getters.get(name);
                return getter != null ? getter.invoke(object) : fields.get(name).get(object);
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read property " + name + " of " + type.getName(), e);
            }
        }

        Object create(Map<String, Object> values) {
            Object object;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                object = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to create " + type.getName(), e);
            }
            for (Map.Entry<String, Object> value : values.entrySet()) {
                String name = value.getKey();
                try {
                    Method setter = setters.get(name);
                    Field field = fields.get(name);
                    if (setter != null) {
                        setter.invoke(object, convert(value.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null) {
                        field.set(object, convert(value.getValue(), field.getGenericType()));
                    } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                        Log.w(TAG, "No setter/field for " + name + " found on class " + type.getName());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Failed to set property " + name + " of " + type.getName(), e);
                }
            }
            return object;
        }
    }
}
