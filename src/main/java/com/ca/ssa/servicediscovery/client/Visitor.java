/*
 * Base class for walking the rule tree, with an empty method per node type so a subclass overrides
 * only what it needs. Overloads with a prefix flag are called with true before a node's children
 * and false after, as UnscopedRelationship.accept does.
 */
package com.ca.ssa.servicediscovery.client;

public class Visitor
{
   public void visit(final ClientDrlRules clientDrlRules, final boolean prefix)
   {

   }

   public void visit(final Comparison comparison)
   {

   }

   public void visit(final Condition condition)
   {

   }

   public void visit(final AndExpr andExpr, final boolean prefix)
   {

   }

   public void visit(final OrExpr orExpr, final boolean prefix)
   {

   }

   public void visit(final DynamicGroup dynamicGroup, final boolean prefix)
   {

   }

   public void visit(final Entity entity, final boolean prefix)
   {

   }

   public void visit(final Relationship relationship, final boolean prefix)
   {

   }

   public void visit(final GenericRelationship relationship, final boolean prefix)
   {

   }


   public void visit(final Scope scope)
   {
       
   }

   public void visit(final UnscopedRelationship unscopedRel, final boolean prefix) {

   }

   public void visit(final GlobalSchedule globalSchedule) {

   }

}
