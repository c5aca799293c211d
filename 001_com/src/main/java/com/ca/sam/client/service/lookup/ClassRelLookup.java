/*
 * Keeps the class-relationship map from ClientAttributeConfig in a static field; loadClassRels
 * must run before isValidChild. An empty map is logged but still stored.
 */
package com.ca.sam.client.service.lookup;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.util.log.ErrorLog;

import java.util.Map;
import java.util.Set;

public class ClassRelLookup {
    private static Map<Integer, Set<Integer>> classRels = null;

    public static void loadClassRels(ClientAttributeConfig attrConfig) {

        classRels = attrConfig.getClassRelationshipMap();
        if (classRels.size() < 1) {
            ErrorLog.log("ERROR : Class Relationship list is empty");

        }
    }

    /**
     * If the parent's set contains null, any child is allowed. Otherwise the child must be in the
     * parent's set or in the set stored under the null key. Example: with {10:{20}, null:{30}},
     * (10,30) is true and (11,20) is false.
     */
    public static boolean isValidChild(int parentId, int childId) {
        Set<Integer> validChild = classRels.get(new Integer(parentId));
        if (validChild != null) {
            if (validChild.contains(null)) {
                return true;
            }
        }

        Integer childObject = new Integer(childId);
        Set<Integer> nullParent = classRels.get(null);
        return (validChild != null && validChild.contains(childObject)) ||
               (nullParent != null && nullParent.contains(childObject));
    }
}
