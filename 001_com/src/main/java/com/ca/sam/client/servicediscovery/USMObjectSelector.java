/*
 * Builds sets of types and properties to leave out, using the application's type repository. A
 * type is excluded when it is not viewed or does not derive from Entity. Entity itself and Service
 * are excluded unless their flags allow them. For each type that is kept, a property is excluded
 * when its type name is not in propTypeNames, when it is not queriable while
 * bUseQueriablePropsOnly is set, or when its name is listed in exclPropNames. init must run before
 * the sets are read, and it never clears them.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeFilterDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.common.servicediscovery.SDDebug;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

public class USMObjectSelector extends JPanel implements AttributeFilterDefs {
	private static final long serialVersionUID = 320L;

	protected TypeRepository typeRepo;
	
    /**
     * A type counts as derived from Entity when its MdrProduct property is found and that
     * property's qualified name contains "Entity."; a name such as "Entity.MdrProduct" gives true.
     */
    protected static boolean typeIsDerivedFromEntity(USMType usmType) {
        PropertyInfo info = usmType.findPropertyInfo("MdrProduct", false);
        if (null != info && -1 != info.getQName().indexOf("Entity.")) {
            return true;
        }
        return false;
    }

	/**
	 * Types are stored by type tag rather than class name, and properties by their PropertyInfo
	 * objects.
	 */
	protected Set<String> exclTypes = new HashSet<String>();
	protected Set<PropertyInfo> exclProps = new HashSet<PropertyInfo>();
	Set<String> exclPropNames = new HashSet<String>();
	
	public void init(ApplicationContext context, boolean bAllowEntityType, boolean bUseQueriablePropsOnly, boolean bUseService, Set<String> propTypeNames) { 

		typeRepo = TypeRepository.Context.getDefaultRepository(context);
		exclPropNames.add("MdrProduct");
		exclPropNames.add("MdrProdInstance");
		exclPropNames.add("MdrElementID");
		exclPropNames.add("TenantID");
		
		// The checks run in order, and the first one that fails excludes the type and ends its
		// processing. Properties of an excluded type are never examined, so none of them enter
		// exclProps.
		for (String strClassName : typeRepo.getClassNames()) {
			USMType usmType = typeRepo.getType(strClassName);
			if (false == usmType.isViewed()) {
				if (SDDebug.maxDebugOn())
					SDDebug.log("Excl TYPE (view). Name=" + usmType.getTypeTag());
				exclTypes.add(usmType.getTypeTag());
				continue;
			}
			if (false == USMObjectSelector.typeIsDerivedFromEntity(usmType)) {
				if (SDDebug.maxDebugOn())
					SDDebug.log("Excl TYPE (Entt). Name=" + usmType.getTypeTag());
				exclTypes.add(usmType.getTypeTag());
				continue;
			}
			// The Entity check comes after the derivation check, so it only applies to a type that
			// passes that check.
			if ("Entity".equals(strClassName)) {
				if (false == bAllowEntityType) {
					if (SDDebug.maxDebugOn())
						SDDebug.log("Excl TYPE (Entt). Name=" + usmType.getTypeTag());
					exclTypes.add(usmType.getTypeTag());
					continue;
				}
			}
			if ("Service".equals(strClassName)) {
				if (false == bUseService) {
					if (SDDebug.maxDebugOn())
						SDDebug.log("Excl TYPE (Entt). Name=" + usmType.getTypeTag());
					exclTypes.add(usmType.getTypeTag());
					continue;
				}
			}
			// Each property is added at most once, under the first reason that fails, so debug
			// logs show only that reason.
			for (PropertyInfo pi : usmType.getProperties()) {
				if (false == propTypeNames.contains(pi.getType())) {
					if (SDDebug.maxDebugOn())
						SDDebug.log("Excl prop (prim). Name=" + usmType.getTypeTag() + "/" + pi.getName());
					exclProps.add(pi);
					continue;
				}
				if (bUseQueriablePropsOnly && false == pi.isQueriable()) {
					if (SDDebug.maxDebugOn())
						SDDebug.log("Excl prop (quer). Name=" + usmType.getTypeTag() + "/" + pi.getName());
					exclProps.add(pi);
					continue;
				}
				if (exclPropNames.contains(pi.getName())) {
					if (SDDebug.maxDebugOn())
						SDDebug.log("Excl prop (name). Name=" + usmType.getTypeTag() + "/" + pi.getName());
					exclProps.add(pi);
				}
			}
		}
	}
}
