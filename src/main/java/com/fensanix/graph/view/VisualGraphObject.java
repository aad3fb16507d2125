package com.fensanix.graph.view;

import com.fensanix.composite.BaseComposite;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.graph.event.VetoableVisualGraphEventMediator;
import com.fensanix.graph.event.VisualGraphEventMediator;
import com.fensanix.graph.layout.Layoutable;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graph.rule.RuleRegistry;

/**
 * <p/>
 * An object that constitutes the view of a particular {@link GraphObject}. Each
 * visual object thus is represented by a {@link BaseComposite} (can be more
 * than one, or contain composite(s)). This is the class that {@link
 * VisualGraphObjectContainer}s need to hold, and has different
 * extensions/classes for the same information representation. Inevitably the
 * VisualGraphObject has its {@link AttributableOnSet} aspect, like all
 * information {@link Attributable} carrying objects.
 * <p/>
 * Visual graph objects are comprised of {@link Layout} objects, and they are
 * {@link Layoutable} (<code> BaseComposite</code> implements this interface).
 * This way, the geometrical aspect of visual objects is accounted for as well.
 * <p/>
 * The only subclass of {@link VisualGraphObjectContainer} is {@link VisualGraph}.
 * An<code>VisualGraphObject</code> needs to be part of ONLY one {@link
 * VisualGraphObjectContainer} at any given time.
 * <p/>
 */

public interface VisualGraphObject extends AttributableOnSet, Layoutable
{
  long getID();

  long getUniqueID();

  String getRule();

  void setRule(String rule);

  /**
   * Returns the <code> RuleRegistry</code> associated with this visual graph
   * object.
   */
  RuleRegistry getRuleRegistry();

  /**
   * Assigns a global <code> RuleRegistry</code> to this visual graph object.<br>
   * The specified <code> RuleRegistry</code> can be set to <code>null</code> in
   * order to remove all rules from the visual graph.
   * <p/>
   * Edges do not have a <code> RuleRegistry</code>.
   */
  void setRuleRegistry(RuleRegistry rrg);

  /**
   * User this method to retrieve the {@link BaseComposite} object used by this
   * visual graph object in order to represent it visually.
   */
  BaseComposite getBaseComposite();

  /**
   * Model counterpart of this view object; VisualEdge.getEdge and VisualGraph.getGraph return the
   * typed forms.
   */
  GraphObject getGraphObject();

  /**
   * Returns the parental container of this object, or <code> null</code> if no
   * other level VisualGraphObjectContainer is living above the container (i.e.,
   * at root)
   */
  VisualGraphObjectContainer getParentContainer();

  /**
   * Top of the chain that getParentContainer climbs; getParentContainer returns null at root.
   */
  VisualGraphObjectContainer getRootContainer();

  /**
   * Registers a {@link VisualGraphEventMediator} to be used by this object for
   * any event transfer through "streams" of parent containers. Mediators are
   * passed to parents in order to be invoked properly, for instance to cancel
   * events if needed.
   */
  void registerVisualEventMediator(VisualGraphEventMediator substituteEventMediator);

  /**
   * Registers a {@link VetoableVisualGraphEventMediator} to be used by this
   * object for any event transfer through "streams" of parent containers.
   * Mediators are passed to parents in order to be invoked properly, for
   * instance to cancel events if needed.
   */
  void registerVetoableVisualEventMediator(VetoableVisualGraphEventMediator mediator);

  /**
   * Untyped copy; VisualEdge and VisualGraph add overloads that take the model objects the copy is
   * bound to.
   */
  VisualGraphObject deepCopy();

  /**
   *
   * @return true if the corresponding graph object is pinned, false else
   */
  boolean isPinned();
  
  /**
   * 
   * @param isPinned true, if the corresponding graph object should be announced
   * as pinned, false else.
   *
   */
  void setPinned(boolean isPinned);
  
}
