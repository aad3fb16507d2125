/*
 * Wraps a BaseComposite and forwards each interface call to it, so graph code can hand out this
 * object in place of the composite. When the target is non-null, the constructor writes this proxy
 * into the target's info value under identifier 2. From then on, both setInfoValue overloads on
 * the proxy throw, so callers cannot replace that link through the proxy. Only preActing and
 * postActing add behaviour beyond forwarding: they bracket an interaction by toggling isActing.
 * The package-private helpers let visual graph objects subscribe to attribute changes on the
 * wrapped composite, and they tolerate a null target or listener.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.render.Renderer;

/**
 * This class serves as a proxy.
 * It passes all method calls through to the according methods
 * of the internal BaseComposite.
 */
class DefaultAbstractBaseCompositeProxy implements BaseComposite {
  
  /**
   * Target of every delegating call. It is package-private and not final, so code in this package
   * can read or swap it. Only the constructor and the two helpers check it for null; every other
   * method dereferences it directly.
   */
  BaseComposite bcomposite;
  
  /**
   * This field is set to true by the preActing method and
   * is set to false by the postActing method.
   */
  protected boolean isActing = false;
  
  /**
   * @param bcomposite the <code>BaseComposite</code> to which method calls
   * are redirected by this proxy.
   */
  public DefaultAbstractBaseCompositeProxy(BaseComposite bcomposite) {
    // A null target is accepted here; the later null checks exist for that case.
    this.bcomposite = bcomposite;
    // Stores this proxy in the target's info slot 2, so code that holds only the wrapped composite
    // can look up its proxy through getInfoValue. The same slot is returned, unchanged, by
    // getInfoValue and getInfoValueIdentifier below.
    if (this.bcomposite!=null)
      this.bcomposite.setInfoValue(2, this);
  }
  
  // ------------------
  // - BaseComposite: -
  // ------------------ 
  public void internalEnableSelection(boolean enable) {
    // Pure delegation from here to the helpers section: return values and declared exceptions pass
    // through from the wrapped composite untouched, and the proxy keeps no copy of its state.
    bcomposite.internalEnableSelection(enable);
  }

  public boolean isDeletable() {
    return bcomposite.isDeletable();
  }

  public void setDeletable(boolean deletable) {
    bcomposite.setDeletable(deletable);
  }

  public String getName() {
    return bcomposite.getName();
  }

  public void setName(String name) {
    bcomposite.setName(name);
  }

  public boolean isShadowVisible() {
    return bcomposite.isShadowVisible();
  }

  public void setShadowVisible(boolean set) {
    bcomposite.setShadowVisible(set);
  }

  public int getShadowColor() {
    return bcomposite.getShadowColor();
  }

  public void setShadowColor(int color) {
    bcomposite.setShadowColor(color);
  }

  public double getShadowDirection() {
    return bcomposite.getShadowDirection();
  }

  public void setShadowDirection(double dir) {
    bcomposite.setShadowDirection(dir);
  }
  
  public void adjustGeometry() {
    bcomposite.adjustGeometry();
  }

  public void adjustGeometry(Transform2D transform, ScaleValues scaleVals) {
    bcomposite.adjustGeometry(transform, scaleVals);
  }

  public void addPrimitive(Primitive primitive) {
    bcomposite.addPrimitive(primitive);
  }
  
  public void removePrimitive(Primitive primitive) {
    bcomposite.removePrimitive(primitive);
  }

  public PrimitiveIterator getPrimitiveIterator() {
    return bcomposite.getPrimitiveIterator();
  }
  
  public void removeAllPrimitives() {
    bcomposite.removeAllPrimitives();
  }

  public int getInfoValueIdentifier() {
    return bcomposite.getInfoValueIdentifier();
  }

  /**
   * Reads straight from the wrapped composite, so after construction with a non-null target this
   * returns whatever now sits in its info value, the proxy itself if nothing has overwritten it.
   */
  public Object getInfoValue() {
    return bcomposite.getInfoValue();
  }

  /**
   * Always throws instead of delegating, so nothing reached through the proxy can overwrite the
   * info value written by the constructor.
   */
  public void setInfoValue(Object info) {
    throw new UnsupportedMethodException("setting of info value not allowed." +
      " reason : the Graph API uses the info value by itself");
  }

  /**
   * Same refusal for the identifier-based setter, whatever identifier is passed; only the
   * constructor's direct call on the target sets slot 2.
   */
  public void setInfoValue(int identifier, Object info) {
    throw new UnsupportedMethodException("setting of info value not allowed." +
      " reason : the Graph API uses the info value by itself");
  }
  
  public void registerAttributeConstraint(
      String attrName, Constraint constraint) {
    bcomposite.registerAttributeConstraint(attrName, constraint);
  }

  public void unregisterAttributeConstraint(String attrName) {
    bcomposite.unregisterAttributeConstraint(attrName);
  }
  
  public String getGeometryName() {
    return bcomposite.getGeometryName();
  }

  public void internalSetGeometryName(String geometryName) {
    bcomposite.internalSetGeometryName(geometryName);
  }

  /**
   * GeometryNotSupportedException comes from the wrapped composite and is not caught here.
   */
  public void applyGeometry(GeometryDescriptor geometryDescriptor)
    throws GeometryNotSupportedException {
    bcomposite.applyGeometry(geometryDescriptor);
  }

  public String getStyleName() {
    return bcomposite.getStyleName();
  }

  public void internalSetStyleName(String styleName) {
    bcomposite.internalSetStyleName(styleName);
  }

  /**
   * StyleNotApplicableException likewise propagates to the caller unchanged.
   */
  public void applyStyle(StyleDescriptor styleDescriptor)
    throws StyleNotApplicableException {
    bcomposite.applyStyle(styleDescriptor);
  }
  
  public void enableEvents(int eventType) {
    bcomposite.enableEvents(eventType);
  }

  public void disableEvents(int eventType) {
    bcomposite.disableEvents(eventType);
  }

  public boolean areEventsEnabled(int eventType) {
    return bcomposite.areEventsEnabled(eventType);
  }

  public int getEventMask() {
    return bcomposite.getEventMask();
  }

  public void setEventMask(int eventMask) {
    bcomposite.setEventMask(eventMask);
  }

  public void registerEventMediator(EventMediator mediator) {
    bcomposite.registerEventMediator(mediator);
  }

  public void registerVetoableEventMediator(VetoableEventMediator mediator) {
    bcomposite.registerVetoableEventMediator(mediator);
  }
  
  public BaseCompositeContainer getBaseCompositeContainer() {
    return bcomposite.getBaseCompositeContainer();
  }

  public void setBaseCompositeContainer(BaseCompositeContainer parent) {
    bcomposite.setBaseCompositeContainer(parent);
  }

  public void draw(Renderer renderer, Device device, Transform2D transform) {
    bcomposite.draw(renderer, device, transform);
  }

  public void draw(
      Renderer renderer, Device device, int x, int y, int w, int h) {
    bcomposite.draw(renderer, device, x, y, w, h);
  }

  public void drawComposite(
      Renderer renderer, Device device, Transform2D transform) {
    bcomposite.drawComposite(renderer, device, transform);
  }
  
  public Attribute getAttribute(String name) {
    return bcomposite.getAttribute(name);
  }

  /**
   * IllegalValueException and ConstraintViolationException raised by constraints registered on the
   * wrapped composite reach the caller directly.
   */
  public void setAttribute(Attribute attribute)
    throws IllegalValueException, ConstraintViolationException {
    bcomposite.setAttribute(attribute);
  }

  public Object getAttributeValue(String name) {
    return bcomposite.getAttributeValue(name);
  }

  public void setAttributeValue(String name, Object value)
    throws IllegalValueException, ConstraintViolationException {
    bcomposite.setAttributeValue(name, value);
  }

  public AttributeType getAttributeType(String name) {
    return bcomposite.getAttributeType(name);
  }

  public AttributeSet getAttributes() {
    return bcomposite.getAttributes();
  }

  public void setAttributes(AttributeSet attributes) {
    bcomposite.setAttributes(attributes);
  }

  public AttributeSet getAttributesTree() {
    return bcomposite.getAttributesTree();
  }

  public void setAttributesTree(AttributeSet attributes) {
    bcomposite.setAttributesTree(attributes);
  }

  /**
   * Listeners go onto the wrapped composite, so they fire for changes made through either the
   * proxy or the target itself.
   */
  public void addAttributableOnSetListener(
      AttributableOnSetListener listener) {
    bcomposite.addAttributableOnSetListener(listener);
  }
  
  public void removeAttributableOnSetListener(
      AttributableOnSetListener listener) {
    bcomposite.removeAttributableOnSetListener(listener);
  }
  
  public void enableAttributableEvents() {
    bcomposite.enableAttributableEvents();
  }
  
  public void disableAttributableEvents() {
    bcomposite.disableAttributableEvents();
  }
  
  public boolean areAttributableEventsEnabled() {
    return bcomposite.areAttributableEventsEnabled();
  }
  
  public boolean isSelectable() {
    return bcomposite.isSelectable();
  }

  public void setSelectable(boolean selectable) {
    bcomposite.setSelectable(selectable);
  }

  public boolean isSelected() {
    return bcomposite.isSelected();
  }

  public void setSelected(boolean select) {
    bcomposite.setSelected(select);
  }

  public void internalSetSelected(boolean select) {
    bcomposite.internalSetSelected(select);
  }
  
  public boolean isMovable() {
    return bcomposite.isMovable();
  }

  public void setMovable(boolean movable) {
    bcomposite.setMovable(movable);
  }
  
  public Boundary getBoundingBox() {
    return bcomposite.getBoundingBox();
  }

  public InteractionItem getMoveItem() {
    return bcomposite.getMoveItem();
  }

  public InteractionDescriptor getInteractionDescriptor() {
    return bcomposite.getInteractionDescriptor();
  }

  public void mouseEnter(InteractionInfo info) {
    bcomposite.mouseEnter(info);
  }

  public void mouseExit(InteractionInfo info) {
    bcomposite.mouseExit(info);
  }

  public void mouseDown(InteractionInfo info) {
    bcomposite.mouseDown(info);
  }

  public void mouseUp(InteractionInfo info) {
    bcomposite.mouseUp(info);
  }

  public void mouseClick(InteractionInfo info) {
    bcomposite.mouseClick(info);
  }

  public InteractionItem hits(InteractionInfo info) {
    return bcomposite.hits(info);
  }

  public InteractionItem select(InteractionInfo info) {
    return bcomposite.select(info);
  }

  public InteractionItem internalSelect(InteractionInfo info) {
    return bcomposite.internalSelect(info);
  }

  /**
   * Sets the flag before delegating, so code reacting inside the wrapped preActing already sees
   * isActing as true. If that call throws, the flag stays true until a later postActing clears it.
   */
  public boolean preActing(
      InteractionInfo info, int interactionAction) {
    isActing = true;
    return bcomposite.preActing(info, interactionAction);
  }

  public void postActing(
      InteractionInfo info, int interactionAction) {
    // Delegates first and clears the flag afterwards, so isActing is still true while the wrapped
    // postActing runs. An exception thrown there leaves the flag set.
    bcomposite.postActing(info, interactionAction);
    isActing = false;
  }

  /**
   * Unlike preActing and postActing, startAction and stopAction do not touch isActing.
   */
  public boolean startAction(
      InteractionInfo info, int interactionAction) {
    return bcomposite.startAction(info, interactionAction);
  }

  public void stopAction(
      InteractionInfo info, int interactionAction) {
    bcomposite.stopAction(info, interactionAction);
  }
  
  // ------------
  // - Helpers: -
  // ------------
  final void registerVisualGraphObjectAsAttributableOnSetListener(
      AbstractVisualGraphObject listener) {
    // Silently skips a null target or null listener instead of throwing. Passing the object to
    // addAttributableOnSetListener compiles only because AbstractVisualGraphObject is an
    // AttributableOnSetListener.
    if (bcomposite==null || listener==null) return;
    bcomposite.addAttributableOnSetListener(listener);
  }
  
  final void unregisterVisualGraphObjectAsAttributableOnSetListener(
      AbstractVisualGraphObject listener) {
    if (bcomposite==null || listener==null) return;
    // Mirrors the register helper, with the same null guard, so registration and removal can be
    // paired even when the target is null.
    bcomposite.removeAttributableOnSetListener(listener);
  }
  
}
