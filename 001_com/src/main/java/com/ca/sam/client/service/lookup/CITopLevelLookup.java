/*
 * Caches the top-level class IDs from the application's default TypeRepository in a static set, so
 * isTopLevel answers by set lookup. loadTopLevelIds must run before isTopLevel. Exceptions during
 * loading are logged, not thrown.
 */
package com.ca.sam.client.service.lookup;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;

import java.util.HashSet;
import java.util.Set;

public class CITopLevelLookup {

    private static HashSet<Integer> topLevelClassIDs;
    
    public static void loadTopLevelIds(ApplicationContext appContext) {
        try {
            TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(appContext);
            if (null != typeRepo) {
                Set<Integer> tlIDs = typeRepo.getTopLevelClassIDs();
                // A new set is sized to the repository's set and filled from it. Each load
                // replaces the previous cache.
                topLevelClassIDs = new HashSet<Integer>(tlIDs.size());

                topLevelClassIDs.addAll(tlIDs);
            }
            if (topLevelClassIDs.size() < 1) {
                ErrorLog.log("Top Level Class ID list is empty.");
            }
        }
        catch (Exception ex) {
            ErrorLog.logException("Cannot find TypeRepository.", ex, true);
        }
    }


    public static boolean isTopLevel(int clsId) {
        return topLevelClassIDs.contains(clsId);
    }
}
