package com.fensanix.graph.view;

import com.fensanix.composite.BaseComposite;

/**
 * The composite kind that represent model objects, thus
 * {@link VisualGraphObject}s. <br/>
 * This interface extends the {@link BaseComposite} class in order to be used in
 * compatibility with objects that implement the {@link
 * com.fensanix.composite.CompositeContainer} - a basic compound of {@link
 * BaseComposite}s that allows proper manipulation of lower-level objects.
 * <br/>
 * Obviously the object has to contain a link to the {@link VisualGraphObject}
 * which it represents, which is the concrete implementation of this object.
 * <br/>
 */
public interface VisualGraphObjectComposite extends BaseComposite
{

  /**
   * A convenience method to retrieve the concrete  {@link VisualGraphObject}
   * that this object represents in the targeted display environment.
   */
  VisualGraphObject getVisualGraphObject();

}
