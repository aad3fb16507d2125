package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * Diverse helper methods providing task related to custom attributes.
 */
class AttributeUtilities 
{

    /* Not used */
    private AttributeUtilities() { }

    /**
     * Tries to merge an attribute hierarchy into another.
     * @param source the list of custom attributes to be merged <b>in</b>
     * @param target the list of custom attributes to be merged <b>with</b>
     * @param diffs a reference to a list object maintaining the differencies
     *         between the underlying objects of the graph object 
     *         (edges or nodes) and the source attributes.
     *         This parameter can be null, then no difference is computed
     *         and provided.
     * @return either the original custom attribute list modified or a recently 
     *         created deep copy if the custom attribute list was not set at all
     *         (in this case the original list is empty).
     */
    static final AttributeSet mergeCustomAttributes(
            AttributeSet source,
            AttributeSet target,
            AttributeSet diffs) {
        // Attributes of target are merged into source, and source is modified in place. If source
        // is null, a new set is filled with clones of every target attribute. Each of those clones
        // is also recorded in diffs.
        final Iterator targetIter = target.iterator();
        if (source == null) {
            source = AttributeFactory.newInstance().newAttributeSet();
            // Handle null without exception throwing.
            while (targetIter.hasNext()) {
                final Attribute newAttr = (Attribute)targetIter.next();
                try {
                    source.add((Attribute)newAttr.clone());
                    if (diffs != null) {
                        diffs.add((Attribute)newAttr.clone());
                    }
                } catch (IllegalAttributeException ex) {
                } catch (ConstraintViolationException ex) {
                } catch (CloneNotSupportedException ex) {
                }
            }
        } else {
            while (targetIter.hasNext()) {
                final Attribute newAttr = (Attribute)targetIter.next();
                final Attribute oldAttr;
                if ((oldAttr = source.get(newAttr.getName())) != null) {
                    boolean isMutable = oldAttr.isMutable();
                    try {
                        // The existing attribute is made mutable so that it can be overwritten or
                        // merged into. Its mutability flag is set again once the merge ends.
                        oldAttr.setMutable(true);
                        if (newAttr.getValue() instanceof AttributeSet
                                && oldAttr.getValue() instanceof AttributeSet) {
                            final AttributeFactory fact = AttributeFactory.newInstance();
                            AttributeSet mergeDiff = null;
                            if (diffs != null) {
                                mergeDiff = fact.newAttributeSet();
                            }
                            // When both values are attribute sets, they are merged recursively.
                            // Nested differences collect in their own set.
                            mergeCustomAttributes(
                                    (AttributeSet)oldAttr.getValue(), 
                                    (AttributeSet)newAttr.getValue(), 
                                    mergeDiff);
                            // Nested differences are wrapped under the attribute's name, so diffs
                            // mirrors the hierarchy. An empty nested diff adds nothing.
                            if (diffs != null && mergeDiff.size() > 0) {
                                diffs.add(fact.newAttribute(
                                        oldAttr.getName(), 
                                        mergeDiff));
                            }
                        } else {
                            oldAttr.setValue(newAttr.getValue());
                            // For plain values, the new attribute's mutability replaces the old
                            // one. For nested sets, the old flag is kept.
                            isMutable = newAttr.isMutable();
                            if (diffs != null) {
                                diffs.add((Attribute)newAttr.clone());
                            }
                        }
                        oldAttr.setMutable(isMutable);
                    } catch (IllegalAttributeException ex) { 
                        // ignore...
                    } catch (IllegalNameException ex) { 
                        // ignore... 
                    } catch (IllegalValueException ex) { 
                        // ignore...
                    } catch (ConstraintViolationException ex) {
                        // ignore...
                    } catch (CloneNotSupportedException ex) {
                        // ignore...
                    } finally {
                        oldAttr.setMutable(isMutable);
                    }
                } else { // oldAttr = null
                    // A name not yet present in source is added as a clone, so source never shares
                    // attribute instances with target.
                    try {
                        source.add((Attribute)newAttr.clone());
                        if (diffs != null) {
                            diffs.add((Attribute)newAttr.clone());
                        }
                    } catch (IllegalAttributeException ex) {
                    } catch (ConstraintViolationException ex) {
                    } catch (CloneNotSupportedException ex) {
                    }
                }
            }
        }
        // The result is the caller's set when source was given, or the newly created set when
        // source was null.
        return source;
    }
}
