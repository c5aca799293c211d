package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Wrapper class on top of USMRelationshipType for controlling its toString() and
// compareTo() methods
class SemanticWrapper implements Comparable<SemanticWrapper>  {
	/**
	 * Equality, hashing and ordering all use i18Name only, so two types that share display text
	 * count as one entry.
	 */
	String name;
	String i18Name;
	// Default "choose a semantic" entry
	public static SemanticWrapper PICK_ONE = new SemanticWrapper(
			"",
			ResourceManager.getString(SemanticWrapper.class, "choose_semantic"));

	/**
	 * PICK_ONE is built with an empty name, so getName() on it returns "".
	 */
	public SemanticWrapper(String name, String i18Name) {
		this.name=name;
		this.i18Name = i18Name;
	}
	public SemanticWrapper(USMRelationshipType usmRelType) {
		this.name = usmRelType.getName();
		this.i18Name = ResourceManager.getString(usmRelType.getI18nKeySSA());
	}
	public String getName() { return name; }
	@Override
	public String toString() { return i18Name; }
	@Override
	public int compareTo(SemanticWrapper o) { return i18Name.compareTo(o.i18Name); }
	@Override
	public boolean equals(Object o) {
		if(o instanceof SemanticWrapper)
			return this.i18Name.equals(((SemanticWrapper)o).i18Name);
		return false;
	}
	@Override
	public int hashCode() { return this.i18Name.hashCode(); }

	// returns sorted list of available USMRelationships in application's TypeRepository
	// filtered according to filter argument
	public static SemanticWrapper[] getSemantics(boolean bUsmOnly) {
		List<SemanticWrapper> wrappers = new ArrayList<>();
		TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();

		if (null != typeRepo) {
			for (String relTypeName : typeRepo.getUsmRelationshipTypeNames()) {
				USMRelationshipType relType = typeRepo.getRelationshipType(relTypeName);
				// skip relationship types with IDs below 99 when filtering
				if (bUsmOnly && relType.getId() < 99)
					continue;
				// The display text is looked up from the type's SSA i18n key when the wrapper is
				// built.
				wrappers.add(new SemanticWrapper(relType));
			}
		}
		// With no default repository the result is an empty array, never null.
		SemanticWrapper[] arrWrappers = wrappers.toArray(new SemanticWrapper[0]);
		// Sorted by localized display text, not by type name.
		Arrays.sort(arrWrappers);
		return arrWrappers;
	}
}
