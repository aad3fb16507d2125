/*
 * Static helpers shared by layouters: reading typed values from an AttributeSet with a
 * caller-supplied default, writing and renaming attributes (including inside nested sets),
 * converting metric expressions to integers, and classifying an edge end's port as a compass
 * direction from its angle range. Every typed getter goes through getAttribute, so a null set, a
 * missing attribute and a null value all lead to the same default. The shared constraint field is
 * parsed once, when the class is initialized.
 */
package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.view.VisualEdge;

import java.util.Iterator;

public class LayoutUtil {
    
    /**
     * The constructor is package-private, so code outside this package uses the class only through
     * its static members.
     */
    LayoutUtil(){
    }
    

    /**
     * Accepts only MetricExpression values at or above zero. If parsing throws
     * ConstraintParserException, parseConstraint returns null and this field is null.
     */
    static final public Constraint positiveMetricExpressionValue
    // = MetricExpression >= Zero
    = LayoutUtil
            .parseConstraint(
                    new ConstraintParser(),
                    "value instanceof com.fensanix.generic.util.metric.MetricExpression"
                            + "&& value >= 0cm");

    
    /**
     * Parse errors are swallowed and turned into null, so callers must check the result before
     * using it.
     */
    public static final Constraint parseConstraint(ConstraintParser parser,
            String constraint) {
        try {
            return parser.parse(constraint);
        }
        catch (ConstraintParserException e) {
            return null;
        }
    }
    
    /**
     * A null set, a missing attribute and an attribute whose value is null all return null, and
     * callers cannot tell these cases apart.
     */
    static Object getAttribute(AttributeSet attributes, String name) {
        if (attributes != null) {
            Attribute att = attributes.get(name);
            if (att != null) {
                return att.getValue();
            }
        }
        return null;
    }
    
    
    public static int getAttributeIntValue(AttributeSet attributes, String name, int defaultValue){
        Object result = null;
        if((result = getAttribute(attributes, name)) != null){
            // The value is parsed from its toString form, so "12" gives 12, but "12.5" or "abc"
            // throws NumberFormatException instead of returning the default.
            return Integer.parseInt(result.toString());
        }
        else{
            return defaultValue;
        }
    }
    
    
    public static double getAttributeDoubleValue(AttributeSet attributes, String name, double defaultValue){
        Object result = null;
        if((result = getAttribute(attributes, name)) != null){
            // As with the int getter, a value whose text is not a number throws
            // NumberFormatException rather than falling back to the default.
            return Double.parseDouble(result.toString());
        }
        else{
            return defaultValue;
        }
    }
    

    public static String getAttributeStrValue(AttributeSet attributes, String name, String defaultValue){
        Object result = null;
        if((result = getAttribute(attributes, name)) != null){
            return result.toString();
        }
        else{
            return defaultValue;
        }
    }
    
    
    public static boolean getAttributeBooleanValue(AttributeSet attributes, String name, boolean defaultValue){
        Object result = null;
        if((result = getAttribute(attributes, name)) != null){
            // Only the text "true", in any letter case, gives true. Any other present value, such
            // as "yes" or "1", gives false, not the default.
            if(result.toString().equalsIgnoreCase("true")){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return defaultValue;
        }
    }
    
    
    
    
    public static final MetricExpression getAttributeMetricValue(AttributeSet attributes,
            String name, MetricExpression defaultValue) {
        Object result = null;
        if ((result = getAttribute(attributes, name)) != null) {
            // No conversion is tried here: a value of another type, such as the String "2cm",
            // returns the default.
            if (result instanceof MetricExpression) {
                return (MetricExpression) result;
            }
            return defaultValue;
        }
        return defaultValue;

    }

    
    /**
     * Only updates an attribute that already exists, and never creates one. Returns false when the
     * set is null, the name is missing, or setValue rejects the value; rejections are printed, not
     * rethrown.
     */
    public static boolean setAttribute(AttributeSet attributes, String name, Object value){
        if (attributes != null) {
            Attribute att = attributes.get(name);
            if (att != null) {
                try {
                    att.setValue(value);
                    return true;
                } catch (IllegalValueException e) {
                    e.printStackTrace();
                    return false;
                } catch (ConstraintViolationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return false;
    }
    
    
    public static final int convertMetricValue(MetricExpression metricValue){
        // The factor 65536 is passed to the shared metric's conversion. The double result is
        // rounded to the nearest long and then cast to int.
        return (int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(metricValue, 65536));
    }
    
    
    
    
    /**
     * These codes are used by getEdgeDirection. They are not the NodeLayout direction values that
     * nodelayoutDirection2String reads, even though both use 0 to 4.
     */
    public final static int NONE = 0;
    
    
    public final static int WEST = 1;
    
    
    public final static int EAST = 2;
    
    
    public final static int NORTH = 3;
    
    
    public final static int SOUTH = 4;
    
    
    /**
     * With source true the source end is examined; with false, the target end. A missing node or a
     * port ID of -1 gives NONE. A port the node does not register throws DynamicException, and
     * building its message casts the edge to VisualEdge.
     */
    public static int getEdgeDirection(LayoutableEdge edge, boolean source){
        LayoutableNode sourceNode = (source ? edge.getSourceNode() : edge.getTargetNode());
        long sourcePortId = (source ? edge.getSourcePortId() : edge.getTargetPortId());
        
        if(sourceNode == null || sourcePortId == -1){
            return NONE;
        }
        
        // the port ID is not registered at the node
        if(sourceNode.getPortDirection(sourcePortId) == null){
            long[] ports = (source ? edge.getSourceNode().getPorts() : edge.getTargetNode().getPorts());
            String portIDs = "";
            // Builds the list of registered port IDs for the error message; every ID is followed
            // by ", ", including the last.
            for(int i=0; i<ports.length; portIDs += ports[i++] + ", ");
            
            throw new DynamicException("Invalid port ID! A visual edge (ID=" + 
                    ((VisualEdge)edge).getID() + ") " +
                    "points at a port (port ID=" + 
                    (source ? edge.getSourcePortId() : edge.getTargetPortId()) + ") " +
                    "which is not contained in the " + 
                    "registered ports of the " + 
                    " according node. (registered ports:" + 
                    portIDs);
        }
        
        double[] portRange = sourceNode.getPortDirection(sourcePortId);
        
        // Normalization writes into the array returned by getPortDirection. Negative bounds gain
        // one full turn, and a range that wraps past zero has its upper bound raised. Example:
        // [-30, 30] becomes [330, 30] and then [330, 390], with midpoint 360, which is EAST.
        if(portRange[0] < 0.0) portRange[0] += 360.0;
        if(portRange[1] < 0.0) portRange[1] += 360.0;
        if(portRange[0] > portRange[1]) portRange[1] += 360.0;
        
        // A span of 360 degrees or more points every way and gives NONE. A midpoint above 360 is
        // moved back by one full turn.
        if((portRange[1]-portRange[0]) < 360.0){ 
            // Example: [30, 150] has midpoint 90, which falls in NORTH.
            double angle = portRange[0] + ((portRange[1]-portRange[0]) / 2.0);
            if(angle > 360.0) angle -= 360.0;
            
            // Each of the four 90-degree sectors is centered on 0, 90, 180 or 270. A lower
            // boundary belongs to the sector above it, so 45 is NORTH, while both 315 and 360 are
            // EAST.
            if((angle >= 315.0 && angle <= 360.0)
                    || (angle >= 0.0 && angle < 45.0)){
                return EAST;
            }
            else if((angle >= 45.0 && angle < 135.0)){
                return NORTH;
            }
            else if((angle >= 135.0 && angle < 225.0)){
                return WEST;
            }
            else if((angle >= 225.0 && angle < 315.0)){
                return SOUTH;
            }
        }
        
        return NONE;        
    }
    
    
    
    
    /**
     * Searches for the attribute <i>name</i> and replaces its name with <i>newName</i>.
     * This method is self recursive
     * 
     * @param attributes
     * @param name
     * @param newName
     * @return  false if the attribute cannot be found, true if it has been renamed
     */
    public static boolean changeAttribute(AttributeSet attributes,
            String name, String newName) {

        if (attributes != null) {
            Attribute att = attributes.get(name);
            if (att != null) {
                // create new attribute with new name
                AttributeFactory factory = AttributeFactory.newInstance();

                // remove old attribute
                attributes.remove(name);
                // The new attribute keeps the value and constraint of the old one. If creating or
                // adding the new one throws, the old attribute is put back into the set.
                try {
                    attributes.add(factory.newAttribute(newName, att.getValue(),
                    att.getConstraint()));
                    return true;
                }
                catch(Exception e){
                    e.printStackTrace();
                    try {
                        // If re-adding the old attribute also throws, that exception is only
                        // printed and the old attribute stays out of the set.
                        attributes.add(att);
                    }
                    catch(Exception e2){
                        e2.printStackTrace();
                    }
                    return false;
                }
            }
            else {
                // If the name is not at this level, values that are AttributeSets are searched
                // depth-first in iteration order. The search stops at the first successful rename,
                // so at most one match is renamed.
                Iterator iter = attributes.iterator();
                while (iter.hasNext()) {
                    Attribute nextAtt = (Attribute) iter.next();
                    if (nextAtt.getValue() instanceof AttributeSet) {
                        if(LayoutUtil.changeAttribute((AttributeSet)nextAtt.getValue(), name, newName)){
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }
    
    
    
    /**
     * The case values match the NodeLayout DIRECTION_* constants. Any other value gives a generic
     * text instead of an exception.
     */
    public final static String nodelayoutDirection2String(int direction){
        switch(direction){
        case 0:
            return "Direction Undefined";
        case 1:
            return "Direction TopToBottom";
        case 2:
            return "Direction LeftToRight";
        case 3:
            return "Direction BottomToTop";
        case 4:
            return "Direction RightToLeft";
        default:
            return "unknown node layout direction";
            
        }
    }
    
    
}
