/*
 * Checks by reflection whether an object's own class declares a method described by a JSON spec,
 * which has a "func" name and a "typeArr" list of type names. The names "int", "string" and "bool"
 * map to int, String and boolean. Because the lookup uses getDeclaredMethod, inherited methods
 * don't match. A parse failure or a failed lookup both yield false.
 */
package com.lorsato.column;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityMethodChecker {

    static class MethodSpec {
        public String funcName;
        public Class[] paramTypes;
    }

    private static MethodSpec parseMethodSpec(String methodSpecJson) {
        // A null or empty spec returns null without parsing; a missing "func" or "typeArr" throws
        // JSONException, which is caught below and also gives null.
        if (methodSpecJson != null && !methodSpecJson.isEmpty()) {
            try {
                MethodSpec methodSpec = new MethodSpec();
                JSONObject spec = new JSONObject(methodSpecJson);
                methodSpec.funcName = spec.getString("func");
                JSONArray types = spec.getJSONArray("typeArr");
                List<Class> paramTypes = new ArrayList();

                // Names map in order, so ["int","long","bool"] yields {int.class, boolean.class},
                // with "long" dropped.
                for(int i = 0; i < types.length(); ++i) {
                    String type = types.getString(i);
                    Class typeClass;
                    if (type.equals("int")) {
                        typeClass = Integer.TYPE;
                    } else if (type.equals("string")) {
                        typeClass = String.class;
                    } else {
                        // Unknown type names are skipped.
                        if (!type.equals("bool")) {
                            continue;
                        }

                        typeClass = Boolean.TYPE;
                    }

                    paramTypes.add(typeClass);
                }

                // An empty or all-unknown list becomes null, which getDeclaredMethod treats as an
                // empty array, so it matches a method with no arguments.
                if (paramTypes.size() == 0) {
                    methodSpec.paramTypes = null;
                } else {
                    methodSpec.paramTypes = paramTypes.toArray(new Class[0]);
                }

                return methodSpec;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean hasMethodByJson(Object target, String methodSpecJson) {
        MethodSpec methodSpec = parseMethodSpec(methodSpecJson);
        if (methodSpec == null) {
            return false;
        }
        return UnityMethodChecker.hasDeclaredMethod(target, methodSpec.funcName, methodSpec.paramTypes);
    }

    public static boolean hasDeclaredMethod(Object target, String name, Class[] parameterTypes) {
        boolean result = false;
        try {
            // Searches only the exact runtime class, private members included but not
            // superclasses. A missing method, null target or null name throws, is caught, and
            // leaves result false.
            target.getClass().getDeclaredMethod(name, parameterTypes);
            result = true;
        } catch (Exception exception) {}

        return result;
    }
}
