/*
 * Turns a department section of a store JSON response into StoreDepartment objects, each with its
 * id, name and nested concepts. A key holding either a single object or an array of objects yields
 * a list. Each department's concepts are parsed by ConceptsParser, which calls back here for its
 * own departments, so recursion stops only where a container object is absent.
 */
package com.hm.features.storelocator.api;

import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.features.storelocator.api.model.StoreDepartment;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentsParser {
    private static final String KEY_DEPARTMENT_ID = "departmentId";
    private static final String KEY_DEPARTMENT_NAME = "name";
    private static final String KEY_DEPARTMENT_CONCEPTS = "concepts";
    private static final String KEY_DEPARTMENT_CONCEPT = "concept";

    private JSONUtils mJsonUtils;

    public DepartmentsParser() {
        mJsonUtils = new JSONUtils();
    }

    public List<StoreDepartment> parseDepartments(JSONObject departmentsJsonObject,
            String departmentsKey) {
        // A null container yields null rather than an empty list. This is how the mutual recursion
        // with ConceptsParser ends.
        if (departmentsJsonObject == null) {
            return null;
        }

        List<StoreDepartment> departments = new ArrayList<>();
        // An object found under the key counts as the only department. Otherwise the key is read
        // as an array and each element is parsed in order.
        JSONObject departmentJsonObject = mJsonUtils.optJSONObject(departmentsJsonObject, departmentsKey);
        if (departmentJsonObject != null) {
            departments.add(parseStoreDepartment(departmentJsonObject));
        } else {
            JSONArray departmentsJsonArray = mJsonUtils.getJSONArray(departmentsJsonObject, departmentsKey);
            for (int i = 0; i < departmentsJsonArray.length(); i++) {
                departmentJsonObject = mJsonUtils.getJSONObject(departmentsJsonArray, i);
                departments.add(parseStoreDepartment(departmentJsonObject));
            }
        }

        return departments;
    }

    private StoreDepartment parseStoreDepartment(JSONObject departmentJsonObject) {
        if (departmentJsonObject == null) {
            return null;
        }

        StoreDepartment storeDepartment = new StoreDepartment();

        storeDepartment.setDepartmentId(mJsonUtils.getString(departmentJsonObject, KEY_DEPARTMENT_ID));
        storeDepartment.setName(mJsonUtils.getString(departmentJsonObject, KEY_DEPARTMENT_NAME));

        // Concepts are read from the concepts object under the concept key. A missing concepts
        // object leaves the department's concepts null.
        List<StoreConcept> concepts = new ConceptsParser().parseConcepts(
                mJsonUtils.optJSONObject(departmentJsonObject, KEY_DEPARTMENT_CONCEPTS),
                KEY_DEPARTMENT_CONCEPT);

        storeDepartment.setConcepts(concepts);
        return storeDepartment;
    }
}
