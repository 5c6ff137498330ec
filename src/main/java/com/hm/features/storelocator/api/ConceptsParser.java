/*
 * Turns a concept section of a store JSON response into StoreConcept objects, each with its id,
 * name and departments. A key may hold one object or an array of them, and both cases yield a
 * list. Departments are parsed by DepartmentsParser, which calls back here for each department's
 * concepts. The two parsers therefore walk nested data recursively until a level lacks its
 * container object.
 */
package com.hm.features.storelocator.api;

import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.features.storelocator.api.model.StoreDepartment;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConceptsParser {
    private static final String KEY_CONCEPT_ID = "conceptId";
    private static final String KEY_CONCEPT_NAME = "name";
    private static final String KEY_DEPARTMENTS = "departments";
    private static final String KEY_DEPARTMENT = "department";

    private JSONUtils mJsonUtils;

    public ConceptsParser() {
        mJsonUtils = new JSONUtils();
    }

    public List<StoreConcept> parseConcepts(JSONObject conceptsJsonObject, String conceptsKey) {
        // A null container gives null rather than an empty list, so callers must handle both.
        if (conceptsJsonObject == null) {
            return null;
        }

        List<StoreConcept> concepts = new ArrayList<>();

        // If optJSONObject finds an object under the key, it becomes the only entry. Otherwise the
        // same key is read as an array and every element is parsed in order.
        JSONObject conceptJsonObject = mJsonUtils.optJSONObject(conceptsJsonObject, conceptsKey);
        if (conceptJsonObject != null) {
            concepts.add(parseStoreConcept(conceptJsonObject));
        } else {
            JSONArray conceptsJsonArray = mJsonUtils.getJSONArray(conceptsJsonObject, conceptsKey);
            for (int i = 0; i < conceptsJsonArray.length(); i++) {
                conceptJsonObject = mJsonUtils.getJSONObject(conceptsJsonArray, i);
                concepts.add(parseStoreConcept(conceptJsonObject));
            }
        }

        return concepts;
    }

    private StoreConcept parseStoreConcept(JSONObject conceptJsonObject) {
        if (conceptJsonObject == null) {
            return null;
        }

        StoreConcept storeConcept = new StoreConcept();

        storeConcept.setConceptId(mJsonUtils.getString(conceptJsonObject, KEY_CONCEPT_ID));
        storeConcept.setName(mJsonUtils.getString(conceptJsonObject, KEY_CONCEPT_NAME));

        // A fresh DepartmentsParser is used for each concept. Its null result for a missing
        // departments object is stored unchanged.
        List<StoreDepartment> departments = new DepartmentsParser().parseDepartments(
                mJsonUtils.optJSONObject(conceptJsonObject, KEY_DEPARTMENTS), KEY_DEPARTMENT);

        storeConcept.setDepartments(departments);
        return storeConcept;
    }
}
